/*
 * Plays a radio stream with MediaPlayer in a background service driven by broadcasts:
 * Main.MAIN_ACTION intents carrying PLAY (with stream URL, title URL and station name) or STOP
 * reach the inner Receiver, which calls Play or Stop. A Timer task, started on the first onStart,
 * reports playback state every 100 ms on MYSERVICE_ACTION. It also sends BUG if a requested stream
 * has not started in time, and regularly refreshes a notification whose text is fetched over HTTP
 * from the title URL. The player is shared between the main thread and the timer thread, so it is
 * replaced and released under the service lock that the timer also takes.
 */
package com.dalnozo.radiosromandes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PlayerService extends Service
{


  boolean started = false;
  MediaPlayer mp = new MediaPlayer();
  String URLstring = "";
  String URLTitle = "";
  URL url;
  ProgressDialog myProgressDialog = null;
  
  
  NotificationManager mNotManager;
  
  String MyNotifyText;
  String MyNotifyTitle;
  Integer icon;
	boolean estactif;
	
	
	String MyText;
	Timer timer;
	TimerTask task;
	int countTitle;
	volatile int countNB;
	Receiver receiver;
	
  @Override
  public IBinder onBind(Intent arg0)
  {
    // Bound clients receive a MyBinder whose getService returns this service instance.
    return new MyBinder();
  }

  @Override
  public void onCreate()
  {	  
	  receiver = new Receiver();
	  IntentFilter filter = new IntentFilter(Main.MAIN_ACTION);
	  // Registered here and unregistered in onDestroy; the two calls must stay paired.
	  registerReceiver(receiver, filter);  
	  
	  timer = new Timer();
	  
	  //Toutes les 100 ms : signale l'état de lecture, rafraîchit la notification
	  //et signale un "BUG" si la lecture n'a pas démarré après une demande
	  task = new TimerTask()
	{
			@SuppressWarnings("static-access")
			public void run()
		{
				boolean playing;
				synchronized (PlayerService.this) {
					// Read under the lock so that Play or onDestroy cannot replace or release mp
					// between the check and isPlaying.
					playing = started && mp.isPlaying();
				}
				if(playing)
				{
					Intent intent2 = new Intent(MYSERVICE_ACTION);
					intent2.putExtra("PLAYING", true);
					sendBroadcast(intent2);
					count = false;
					countNB = 0;
					// countTitle runs 0 to 7 and Note fires at 7 before the reset, so once every
					// eighth playing tick, about every 800 ms; its HTTP fetch runs on the timer
					// thread.
					if(countTitle == 7){
						Note();
						countTitle = 0;
					} else {
						countTitle = countTitle + 1;
					}
				}
				else
				{
					Intent intent2 = new Intent(MYSERVICE_ACTION);
					intent2.putExtra("PLAYING", false);
					sendBroadcast(intent2);
					if (count)
					{
						// A PLAY request sets count and countNB to 0; non-playing ticks then raise
						// countNB 0→1→2→3→4, and the fifth one sends BUG and clears count, about
						// 500 ms after the request. A playing tick clears count first, so no BUG
						// follows.
						if (countNB == 4)
						{
							countNB = 0;
							count = false;
							Intent intent3 = new Intent(MYSERVICE_ACTION);
							intent3.putExtra("BUG", true);
							sendBroadcast(intent3);
						} else {
							countNB = countNB + 1;
						}
					} else {
						// With no pending request the counter stays at 0.
						countNB = 0;
					}
					
				}
			}
	};
	

	
	super.onCreate();
	
    
    
  }

  @Override
  public synchronized void onDestroy()
  {
	// onDestroy holds the same lock as the timer's read, so the task never sees mp after its
	// release.
	timer.cancel();  
	started = false;
	mp.release();
	unregisterReceiver(receiver);
    super.onDestroy();
  }

  @SuppressWarnings("static-access")
@Override
  public void onStart(Intent intent, int startId)
  {

	  // A TimerTask can be scheduled only once, so later onStart calls must skip this.
	  if (!started) {
		     	
		     	timer.scheduleAtFixedRate(task, 0, 100);

	  started = true;
	  }
	  
  super.onStart(intent, startId);
  } 
  
  
  
  
  
  
  private synchronized void Play()
  {
	  try
	  {
		  System.setProperty("http.keepAlive", "false");
		  try {
		  // The old player is discarded and a new one built; Play is synchronized, so the timer
		  // never queries a released player.
		  mp.reset();
		  mp.release();
		  mp = new MediaPlayer();
		  mp.setDataSource(URLstring);
		  mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		  estactif = true;
		  //Le flux se prépare hors du thread principal et démarre une fois prêt, sauf après un Stop()
		  mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			  public void onPrepared(MediaPlayer player) {
				  // Checked when preparation ends, so a Stop between prepareAsync and this
				  // callback keeps the stream silent.
				  if (estactif)
					  player.start();
			  }
		  });
		  mp.prepareAsync();
		  }
		  catch (Exception e) {}
			
	  }
	  
	  catch (Exception e)
	  {
		  //On envoie une erreur au thread principal

		  Intent intent2 = new Intent(MYSERVICE_ACTION);
		  intent2.putExtra("CHARGE", false);
			sendBroadcast(intent2);
		  
		  return;
	  }  
	  
	  
  }
  
  
  private void Stop()
  {
	  // Cleared before stopping so that a preparation still running will not start playback.
	  estactif = false;
	  mp.stop();
	  
	  // Stays null until Note has run at least once.
	  if (mNotManager != null)
		  mNotManager.cancel(-54345);
  }
  
  
  public class MyBinder extends Binder
  {
    PlayerService getService()
    {
      return PlayerService.this;
    }
  }
  
  public void Note()
  {
	  	// Each call builds a new notification under the same id, replacing the one shown before.
	  	mNotManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		//Texte (icone)
		Notification mNotification = new Notification(R.drawable.icon,
		MyText,System.currentTimeMillis());
		
		// Fetched over HTTP; an empty string when the request fails.
		MyNotifyText = Title (URLTitle);
		
		Intent MyIntent = new Intent(this.getApplicationContext(),Main.class);
		
		MyIntent.putExtra("extendedTitle",MyText);
		MyIntent.putExtra("extendedText",MyNotifyText);
		
		//Texte (status)
		PendingIntent StartIntent = PendingIntent.getActivity(this.getApplicationContext(), 0,
		MyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		// FLAG_UPDATE_CURRENT makes the existing PendingIntent carry these latest extras.
		mNotification.setLatestEventInfo(this.getApplicationContext(),MyText, MyNotifyText, StartIntent);   
		
		mNotManager.notify(-54345, mNotification);
  }
  
  private String generateString(InputStream stream) 
  {
      InputStreamReader reader = new InputStreamReader(stream);
      BufferedReader buffer = new BufferedReader(reader);
      StringBuilder sb = new StringBuilder();
      try
      { 
      	String cur;
          // readLine drops line terminators, so a response "a\nb" becomes "ab".
          while ((cur = buffer.readLine()) != null) {
              sb.append(cur);
          }
      } 
      catch (Exception e) 
      {
          e.printStackTrace();
      }
      try
      {
      	   // Closed even after a read failure; whatever was read so far is returned.
      	   stream.close();
      	}
      catch (Exception e)
      {
      	e.printStackTrace();
      }

      return sb.toString();
  }
  
  public String Title(String URL)
  {
	  DefaultHttpClient httpClient = new DefaultHttpClient();
      HttpGet methodget;
      String s;
      
      try
      {
          methodget = new HttpGet(URL);
    	  
          // Asks caches along the way for a fresh title on every call.
          methodget.addHeader("pragma","no-cache");
          HttpResponse res = httpClient.execute(methodget);   

          
          InputStream data = res.getEntity().getContent();
          
          s = generateString(data);
      } 
      catch (Exception e)
      {
          e.printStackTrace();
      	s="";
      }
      // A new client is made per call, so its connections are shut down on both the success and
      // failure paths.
      httpClient.getConnectionManager().shutdown();
	  
      return s;
  }
  
  
  int m_PreviousState;
  String m_IncomingNumber;
  
  public class Receiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
      
    	  
    	if (intent.getAction().equals(Main.MAIN_ACTION)) {  
          Bundle bundle = intent.getExtras();
          if (bundle != null)
          {
        	  Log.i("started", bundle.getBoolean("STOP")+"");
        	  // Absent keys read as false; an intent with both PLAY and STOP runs Play first, then
        	  // Stop.
        	  if(bundle.getBoolean("PLAY"))
        	  {
        		  
        		  URLstring = bundle.getString("URL"); 
        		  URLTitle = bundle.getString("URLTitre");
        		  MyText = bundle.getString("TitreRadio");
        		  // Arms the BUG watch in the timer task.
        		  count = true;
        		  countNB = 0;
        		  
        		  Play();
        	  }
        	  if(bundle.getBoolean("STOP"))
        	  {
        		  Stop();
        		  
        		  if (mNotManager != null)
        			  mNotManager.cancel(-54345);
        	  }
        	  
          }
    	}
      }
  }
  
  
  	/**
  	 * Volatile because Receiver writes it on the main thread and the timer thread reads it.
  	 */
  	volatile boolean count;
  	
    /**
     * Action of every status broadcast the service sends: PLAYING, BUG and CHARGE.
     */
    public static final String MYSERVICE_ACTION = "MyServiceEventType";
  	
}
