/*
 * Listens to the phone's call state and, when the phone rings or a call is in progress, broadcasts
 * a Main.MAIN_ACTION intent with STOP set to true, which PlayerService's Receiver turns into a
 * stop of playback. Each onReceive registers a new listener and first unregisters the one kept in
 * the static field, so only one listener stays active across receiver instances. The listener
 * sends its broadcast through the context saved by the receiver that created it.
 */
package com.dalnozo.radiosromandes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

//Cette classe de cest pas gentille elle arrete le service quand le téléphone sonne

public class BroadcastReceiverCustom extends BroadcastReceiver {

@Override
public void onReceive(Context context, Intent intent)
{
	//Création du Listener s'occupant de l'analyse du statue du téléphone
	MyPhoneStateListener phoneListener=new MyPhoneStateListener();
	
	//Création du TelephonyManager
	TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	
	//Le Listener de la réception précédente cesse d'écouter, afin qu'un seul reste enregistré
	if (previousListener != null)
		telephony.listen(previousListener, PhoneStateListener.LISTEN_NONE);
	// Static because each broadcast may arrive on a new receiver instance, and the next one must
	// still find this listener to unregister it.
	previousListener = phoneListener;
	
	//Le Listener observera les changement de l'état de l'appel
	telephony.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
   
	// Kept for StopService, which runs later from the listener callback through this receiver
	// instance.
	conte = context;
   
}

Context conte;
static MyPhoneStateListener previousListener;

	public class MyPhoneStateListener extends PhoneStateListener
	{
		//Cette Methode est appelée lorsqu'il y a un changement de statue du téléphone.
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			// IDLE only logs, so nothing here restarts playback once the call ends.
			switch (state)
			{
				//Rien ne ce passe
				case TelephonyManager.CALL_STATE_IDLE:
				Log.d("DEBUG", "IDLE");
				Log.i("DEBUG", "IDLE");
   
				break ;

				//Lorsque le téléphone sonne
				case TelephonyManager.CALL_STATE_RINGING:      
				Log.d("DEBUG", "RINGING");
				Log.i("DEBUG", "RINGING");
				StopService();
				break;
   
				//Lorsque l'appel est accépté et en cour
				case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.d("DEBUG", "OFFHOOK");
				Log.i("DEBUG", "OFFHOOK");
				StopService();
				break;
			
			}
	    }
   }
	

	private void StopService()
	{
		
		//Envoie un intent 
		
		Intent intent2 = new Intent(Main.MAIN_ACTION);
		// PLAY is absent, so Bundle.getBoolean returns false for it and PlayerService's Receiver
		// runs only its stop branch.
		intent2.putExtra("STOP", true);
		
		conte.sendBroadcast(intent2);
	}
}
