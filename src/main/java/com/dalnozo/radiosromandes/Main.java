/*
 * Runs the main screen of a streaming radio player. It shows the stations as a gallery of covers
 * with a play button and talks to PlayerService only through broadcasts. Graphic() copies one of
 * two station sets into the shared arrays mImageIds, URL, LienTitre and NomRadio, clamps the saved
 * index posi to that set, and calls Interface() to bind the views. Play() sends PLAY or STOP
 * intents with action MAIN_ACTION and swaps in a progress screen. The inner Receiver takes the
 * service's replies, rebuilds the main layout when the playing state changes and, while playing,
 * fetches the current title on a background thread after a set number of broadcasts. posi, the
 * wifi-only flag, the quality flag and the first-run warning flag are kept in the default shared
 * preferences.
 */
package com.dalnozo.radiosromandes;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as the click listener for the play button and for the menu images, which onClick() tells
 * apart by view id.
 */
public class Main extends Activity implements View.OnClickListener {
	/**
	 * Stream URLs of the active station set, copied in by Graphic(); the entry at posi is the one
	 * sent to the service.
	 */
	String[] URL;		
	/**
	 * True after the service has reported playing. Play() uses it to choose between stopping and
	 * starting, and Interface() uses it to draw the stop or play icon.
	 */
	boolean started;
	/**
	 * Set by Receiver on the first status broadcast that carries extras; until then onStart()
	 * starts the service again on each start.
	 */
	boolean serviceStarted;
	ImageView Play;
	/**
	 * Progress bar of the latest Progressbar() screen; INCREMENT broadcasts advance it by 5.
	 */
	ProgressBar bar;
	int play=0;
	/**
	 * Which panel is shown: 0 is the main screen and onClick() sets 2, 3 or 4 for the others. The
	 * current title is only fetched while it is 0.
	 */
	int menu=0;
	/**
	 * Held in a field so the button listener in Avertissement() can close it.
	 */
	Dialog dialog;
	CheckBox wiffi;
	AudioManager audioManager;
	LinearLayout Menu;
	LinearLayout contenu;
	/**
	 * Number of PLAYING broadcasts since the last title fetch.
	 */
	int count=0;
	SeekBar Volume;
	int refrechTitle=0;
	int refrech=0;
	int refrechold=0;
	Gallery Album;
	WifiManager wifi;
	WifiInfo wifiInfo;
	/**
	 * Index of the chosen station in the active set; it is saved under the key "posi" and read
	 * back on create, start, restart and resume.
	 */
	int posi;
	String[] LienTitre;
	String[] NomRadio;
	/**
	 * Default shared preferences, holding "posi", "quality", "wifi" and "demarage".
	 */
	SharedPreferences pref;
	/**
	 * Action of broadcasts sent to the player service; replies arrive with the action
	 * PlayerService.MYSERVICE_ACTION.
	 */
	public static final String MAIN_ACTION = "MyServiceEventTypeMain";
	/**
	 * Cover drawables of the active set; ImageAdapter takes its count and images from here, so
	 * Graphic() must fill it before the gallery is drawn.
	 */
	Integer[] mImageIds;
	/**
	 * Registered in onCreate() and unregistered in onDestroy(), so it keeps hearing the service
	 * while the activity is stopped but not yet destroyed.
	 */
	Receiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver is registered before any view is bound. Its handlers call Graphic(), which
		// needs the layout, so a broadcast that arrives before onStart() still finds R.layout.main
		// in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		posi = pref.getInt("posi",0);
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter(PlayerService.MYSERVICE_ACTION);
		registerReceiver(receiver, filter);			
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Initialize() sets the quality flag that onStart() reads through Graphic().
		Initialize();
	}
	
	/**
	 * Binds the play button early and writes "quality" as true with commit() on every create. With
	 * the flag true, Graphic() loads the high-quality lists.
	 */
	private void Initialize(){
		Play = (ImageView)findViewById(R.id.PL);
		Play.setOnClickListener(this);
		Play.setImageDrawable(getResources().getDrawable(R.drawable.play));
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("quality", true);
		editor.commit();
	}
	
	/**
	 * First-run notice. It cannot be dismissed with back or by tapping outside; only its button
	 * closes it, and that button stores "demarage" = 1 so onStart() stops showing the notice.
	 */
	private void Avertissement(){
		dialog = new Dialog(this );
		dialog.setContentView(R.layout.avertissement);
		dialog.setCancelable(false);
		TextView text = (TextView)dialog.findViewById(R.id.TextView01);
		text.setTextSize(20);
		text.setText("Merci d'utiliser l"+"'"+"application Radios Romandes.\n\n" +
					"Cette application vous permet d"+"'"+"écouter la majorité des radios ou webradios" +
					" de Suisse Romande.\n\n" +
					"Afin d"+"'"+"améliorer encore l"+"'"+"application n"+"'"+"hésitez pas à nous soumettre de nouvelles radios" +
					" (uniquement radios ou webradios suisse romandes) par mail à info@studio.example.\n\n" +
					"ATTENTION l'" +"écoute de radios par le réseau mobile implique une forte consommation" +
					" de données. Afin d"+"'"+"éviter toute mauvaise surprise, pensez à vérifier que" +
					" votre abonnement vous permet cette consomation.\n\n" +
					"Vous avez égallement la possibilité de bloquer l"+"'"+"écoute via le réseau mobile en allant" +
					" activer l"+"'"+"option dans l"+"'"+"onglet paramètres. Le(s) développeur(s) de l"+"'"+"application, " +
					"ne peut être tenu pour résponsable d"+"'"+"éventuels frais engendrés par" +
					" l"+"'"+"utilisation de l"+"'"+"application.\n");
		Button button = (Button)dialog.findViewById(R.id.Button01);
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = pref.edit();
				// commit() writes synchronously, so the flag is stored before the dialog closes.
				editor.putInt("demarage",1);
				editor.commit();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	//***************************    GRAPHISME  ***************************
	Integer[] PochetteBasseQualite={
			R.drawable.alpradio,
			R.drawable.couleur3,
			R.drawable.espace2,
			R.drawable.fcsionliveradio,
			R.drawable.frequencebanane,
			R.drawable.generationfm,
			R.drawable.lapremiere,
			R.drawable.lfm,
			R.drawable.lune,
			R.drawable.magicradio,
			R.drawable.maxxima,
			R.drawable.mountainradioverbier,
			R.drawable.nrjleman,
			R.drawable.onefm,
			R.drawable.optionmusique,
			R.drawable.radiochablais,
			R.drawable.radioframboase,
			R.drawable.radiofribourg,
			R.drawable.radioouistiti,
			R.drawable.suisseclassique,
			R.drawable.suissejazz,
			R.drawable.suissepop,	
			R.drawable.radioj,
			R.drawable.radionetplus,
			R.drawable.rfj,
			R.drawable.rhonefm,
			R.drawable.rjb,
			R.drawable.rougefm,
			R.drawable.rougeplatine,
			R.drawable.rougerock,
			R.drawable.rtn,
			R.drawable.vibration108,			
			R.drawable.vibrationclassichits,
			R.drawable.vibrationpoprock,
			R.drawable.voxinox,			
			R.drawable.voxinox2,			
			R.drawable.yesfm,
			};

	/**
	 * Parallel to PochetteBasseQualite, LienTitreBasseQualite and NomRadioBasseQualite,
	 * with 37 entries each. This set lacks some stations of the high-quality set, so one index
	 * does not name the same station in both sets.
	 */
	String[] URLBasseQualite={
			"http://alpradio-aac.stream2net.eu:8120/;",
			"http://broadcast.infomaniak.net/rsr-couleur3-high.aac",
			"http://broadcast.infomaniak.net/rsr-espace2-high.aac",
			"http://fcsion-aac.stream2net.eu:8230/;",
			"http://fbpc6.epfl.ch:8000/fb_aacp",
			"http://203.0.113.1:10040/;",
			"http://broadcast.infomaniak.net/rsr-la1ere-high.aac",
			"http://broadcast.infomaniak.net/lausannefm-high.aac",
			"http://broadcast.infomaniak.net/lune-low.mp3",
			"http://203.0.113.2:10000/;",
			"http://maxxima.mine.nu:8002/;",
			"http://mountainradioverbier.stream2net.eu:8280/;",
			"http://broadcast.infomaniak.net/nrj-high.aac",
			"http://broadcast.infomaniak.net/onefm-high.aac",
			"http://broadcast.infomaniak.net/rsr-optionmusique-high.aac",
			"http://broadcast.infomaniak.net/radiochablais-high.aac",
			"http://ks200566.kimsufi.com:8000/;",
			"http://broadcast.infomaniak.net/radiofribourg-high.aac",
			"http://ouistiti.stream2net.eu:8100/;",
			"http://glb-stream15.streamserver.ch/2/rsc_fr/aacp_64",
			"http://zlz-stream14.streamserver.ch/2/rsj/aacp_64",
			"http://glb-stream14.streamserver.ch/2/rsp/aacp_64",
			"http://stream4.streamgospel.net:8892/;",
			"http://vibration.stream2net.eu:8170/;",
			"http://broadcast.infomaniak.net/rfj-high.aac",
			"http://broadcast.infomaniak.net/rhonefm-high.aac",
			"http://broadcast.infomaniak.net/rjb-high.aac",
			"http://broadcast.infomaniak.net/rougefm-high.aac",
			"http://broadcast.infomaniak.net/rougeplatine-low.mp3",
			"http://broadcast.infomaniak.net/rouge-rockpop-low.mp3",
			"http://broadcast.infomaniak.net/rtn-high.aac",
			"http://vibration-aac.stream2net.eu:8040/;",			
			"http://vibrationclassic80-aac.stream2net.eu:8110/;",			
			"http://vibrationpoprock.stream2net.eu:8030/;",			
			"http://203.0.113.3:8005/;",
			"http://203.0.113.3:8015/;",
			"http://broadcast.infomaniak.net/yesfm-high.aac",			
			};
	
	/**
	 * Title-page links for the low-quality set, aligned by index with URLBasseQualite and
	 * NomRadioBasseQualite (37 entries). Receiver passes the entry at posi to Title() as it
	 * stands.
	 */
	String[] LienTitreBasseQualite={
			"http://android.studio.example/applications/radiosromandes/titreencours/alpradio.php",
			"",	
			"",
			"http://android.studio.example/applications/radiosromandes/titreencours/fcsion.php",
			"http://android.studio.example/applications/radiosromandes/titreencours/frequencebanane.php",
			"http://android.studio.example/applications/radiosromandes/titreencours/generationfm.php",			
			"",
			"",
			"",	
			"http://android.studio.example/applications/radiosromandes/titreencours/magicradio.php",
			"http://android.studio.example/applications/radiosromandes/titreencours/maxxima.php",
			"http://android.studio.example/applications/radiosromandes/titreencours/mountainradioverbier.php",	
			"",
			"",	
			"",
			"",
			"http://android.studio.example/applications/radiosromandes/titreencours/radioframboase.php",
			"",
			"http://android.studio.example/applications/radiosromandes/titreencours/ouistiti.php",
			"",
			"",
			"",
			"http://android.radioj.ch/titre.php",
			"http://android.studio.example/applications/radiosromandes/titreencours/netplus.php",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"http://android.studio.example/applications/radiosromandes/titreencours/vibration108.php",
			"http://android.studio.example/applications/radiosromandes/titreencours/vibrationclassichits.php",
			"http://android.studio.example/applications/radiosromandes/titreencours/vibrationpoprock.php",
			"http://android.studio.example/applications/radiosromandes/titreencours/voxinox.php",
			"http://android.studio.example/applications/radiosromandes/titreencours/voxinox2.php",		
			"",
			
			};
	
	/**
	 * Display names for the low-quality set. Interface() shows the entry at posi, and Play() sends
	 * it to the service as "TitreRadio".
	 */
	String[] NomRadioBasseQualite={
			"Alp Radio",
			"Couleur 3",
			"Espace 2",			
			"FC Sion Liveradio",			
			"Fréquence Banane",			
			"Génération FM",
			"La première",
			"LFM",
			"LuNe",
			"Magic Radio",
			"Maxxima",
			"Mountain Radio Verbier",
			"NRJ Léman",
			"One FM",
			"Option Musique",
			"Radio Chablais",
			"Radio Framboase",
			"Radio Fribourg",
			"Radio Ouistiti",
			"Radio Suisse Classique",
			"Radio Suisse Jazz",
			"Radio Suisse Pop",
			"radioJ",
			"RadioNet+",
			"RFJ",
			"Rhône FM",
			"RJB",
			"Rouge FM",
			"Rouge Platine",
			"Rouge Rock",
			"RTN",
			"Vibration 108",
			"Vibration Classic Hits",
			"Vibration PopRock",
			"Voxinox",
			"Voxinox 2",			
			"Yes FM",					
			};
		
		/**
		 * Parallel to URLHauteQualite, LienTitreHauteQualite and NomRadioHauteQualite.
		 * Entry i of all four lists is the same station, so an insertion must go at the same index
		 * in each. This set has 41 entries.
		 */
		Integer[] PochetteHauteQualite={
				R.drawable.alpradio,
				R.drawable.chanteurs,
				R.drawable.couleur3,
				R.drawable.espace2,
				R.drawable.fcsionliveradio,
				R.drawable.frequencebanane,
				R.drawable.generationfm,
				R.drawable.lapremiere,
				R.drawable.lfm,
				R.drawable.lune,
				R.drawable.magicradio,
				R.drawable.maxxima,
				R.drawable.meyrinfm,
				R.drawable.mountainradioverbier,
				R.drawable.nrjleman,
				R.drawable.onefm,
				R.drawable.optionmusique,
				R.drawable.radiochablais,
				R.drawable.radioframboase,
				R.drawable.radiofribourg,
				R.drawable.radioouistiti,
				R.drawable.suisseclassique,
				R.drawable.suissejazz,
				R.drawable.suissepop,
				R.drawable.radiotrafic,
				R.drawable.radioj,
				R.drawable.radionetplus,
				R.drawable.rfj,
				R.drawable.rhonefm,
				R.drawable.rjb,
				R.drawable.romradio,
				R.drawable.rougefm,
				R.drawable.rougeplatine,
				R.drawable.rougerock,
				R.drawable.rtn,
				R.drawable.vibration108,			
				R.drawable.vibrationclassichits,
				R.drawable.vibrationpoprock,
				R.drawable.voxinox,			
				R.drawable.voxinox2,			
				R.drawable.yesfm,
				};

		/**
		 * Stream URLs for the high-quality set; the entry at posi is sent to the service as "URL".
		 */
		String[] URLHauteQualite={
				"http://alpradio.stream2net.eu:8050",
				"http://d101.webcreatif.net:8000",
				"http://broadcast.infomaniak.net/rsr-couleur3-high.mp3",
				"http://broadcast.infomaniak.net/rsr-espace2-high.mp3",
				"http://fcsion.stream2net.eu:8220",
				"http://fbpc5.epfl.ch:8001/",
				"http://generation.ice.infomaniak.ch/generationfm.mp3",
				"http://broadcast.infomaniak.net/rsr-la1ere-high.mp3",
				"http://broadcast.infomaniak.net/lausannefm-high.mp3",
				"http://broadcast.infomaniak.net/lune-high.mp3",
				"http://203.0.113.2:8000/",
				"http://maxxima.mine.nu:8000/",
				"http://live.meyrinfm.ch:8006/",
				"http://mountainradioverbier.stream2net.eu:8270",
				"http://broadcast.infomaniak.net/nrj-high.mp3",
				"http://broadcast.infomaniak.net/onefm-high.mp3",
				"http://broadcast.infomaniak.net/rsr-optionmusique-high.mp3",
				"http://broadcast.infomaniak.net/radiochablais-high.mp3",
				"http://framboase.ice.infomaniak.ch/framboase-128.mp3",
				"http://broadcast.infomaniak.net/radiofribourg-high.mp3",
				"http://ouistiti.stream2net.eu:8090",
				"http://livestream.srg-ssr.ch/1/rsc_fr/mp3_128",
				"http://livestream.srg-ssr.ch/1/rsj/mp3_128",
				"http://livestream.srg-ssr.ch/1/rsp/mp3_128",
				"http://radiotrafic.ice.infomaniak.ch/radiotrafic.mp3",
				"http://stream4.streamgospel.net/radioj.mp3",
				"http://radio.netplus.ch:8000",
				"http://broadcast.infomaniak.net/rfj-high.mp3",
				"http://broadcast.infomaniak.net/rhonefm-high.mp3",
				"http://broadcast.infomaniak.net/rjb-high.mp3",
				"http://romradio.stream2net.eu:8190/",
				"http://broadcast.infomaniak.net/rougefm-high.mp3",
				"http://broadcast.infomaniak.net/rougeplatine-high.mp3",
				"http://broadcast.infomaniak.net/rouge-rockpop-high.mp3",
				"http://broadcast.infomaniak.net/rtn-high.mp3",
				"http://vibration.stream2net.eu:8130",			
				"http://vibrationclassic80.stream2net.eu:8060",			
				"http://vibrationpoprock.stream2net.eu:8260",			
				"http://203.0.113.3:8010/",
				"http://203.0.113.3:8020/",
				"http://broadcast.infomaniak.net/yesfm-high.mp3",			
				};
		
		/**
		 * Title-page links for the high-quality set. Receiver passes the entry at posi to Title(),
		 * and Play() sends it as "URLTitre".
		 */
		String[] LienTitreHauteQualite={
				"http://android.studio.example/applications/radiosromandes/titreencours/alpradio.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/chanteurs.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/couleur3.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/espace2.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/fcsion.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/frequencebanane.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/generationfm.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/lapremiere.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/lfm.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/lune.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/magicradio.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/maxxima.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/meyrinfm.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/mountainradioverbier.php",	
				"http://android.studio.example/applications/radiosromandes/titreencours/nrjleman.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/onefm.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/optionmusique.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/radiochablais.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/radioframboase.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/radiofribourg.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/ouistiti.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/suisseclassique.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/suissejazz.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/suissepop.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/radiotrafic.php",
				"http://android.radioj.ch/titre.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/netplus.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/rfj.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/rhonefm.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/rjb.php",	
				"http://android.studio.example/applications/radiosromandes/titreencours/romradio.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/rougefm.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/rougeplatine.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/rougerock.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/rtn.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/vibration108.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/vibrationclassichits.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/vibrationpoprock.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/voxinox.php",
				"http://android.studio.example/applications/radiosromandes/titreencours/voxinox2.php",				
				"http://android.studio.example/applications/radiosromandes/titreencours/yesfm.php",
				
				};
		
		/**
		 * Display names for the high-quality set, 41 entries in the same order as its covers and
		 * URLs.
		 */
		String[] NomRadioHauteQualite={
				"Alp Radio",
				"Chanteurs.org",
				"Couleur 3",
				"Espace 2",			
				"FC Sion Liveradio",
				"Fréquence Banane",
				"Génération FM",
				"La première",
				"LFM",
				"LuNe",
				"Magic Radio",
				"Maxxima",
				"Meyrin FM",
				"Mountain Radio Verbier",
				"NRJ Léman",
				"One FM",
				"Option Musique",
				"Radio Chablais",
				"Radio Framboase",
				"Radio Fribourg",
				"Radio Ouistiti",
				"Radio Suisse Classique",
				"Radio Suisse Jazz",
				"Radio Suisse Pop",
				"Radio Trafic",
				"radioJ",
				"RadioNet+",
				"RFJ",
				"Rhône FM",
				"RJB",
				"Rom Radio",
				"Rouge FM",
				"Rouge Platine",
				"Rouge Rock",
				"RTN",
				"Vibration 108",
				"Vibration Classic Hits",
				"Vibration PopRock",
				"Voxinox",
				"Voxinox 2",			
				"Yes FM",					
				};
		
	/**
	 * Images of the menu bar. Menu(i) gives image i the view id 1000 + i, and onClick() switches
	 * on that id, so reordering these changes what each image opens.
	 */
	Integer[] MenuDeffilant={
			
			R.drawable.menuradio,
			R.drawable.menuparam,
			R.drawable.menuinfo,
			};
	
	/**
	 * Rebuilds everything bound to the current layout. It is called after each
	 * setContentView(R.layout.main), because that call discards the old views along with their
	 * listeners.
	 */
	private void Graphic(){		
				
		// The four arrays are copied from the same set in one branch, which keeps index posi
		// pointing at one station across covers, URLs, links and names.
		if(pref.getBoolean("quality", false)){
			mImageIds=new Integer[PochetteHauteQualite.length]; 
			for(int i=0; i<PochetteHauteQualite.length;i++){
				mImageIds[i]=PochetteHauteQualite[i];
			}		
			URL=new String[URLHauteQualite.length]; 
			for(int i=0; i<URLHauteQualite.length;i++){
				URL[i]=URLHauteQualite[i];
			}
			LienTitre=new String[LienTitreHauteQualite.length]; 
			for(int i=0; i<LienTitreHauteQualite.length;i++){
				LienTitre[i]=LienTitreHauteQualite[i];
			}
			NomRadio=new String[NomRadioHauteQualite.length]; 
			for(int i=0; i<NomRadioHauteQualite.length;i++){
				NomRadio[i]=NomRadioHauteQualite[i];
			}		
				
		}else{
			mImageIds=new Integer[PochetteBasseQualite.length]; 
			for(int i=0; i<PochetteBasseQualite.length;i++){
				mImageIds[i]=PochetteBasseQualite[i];
			}			
			URL=new String[URLBasseQualite.length]; 
			for(int i=0; i<URLBasseQualite.length;i++){
				URL[i]=URLBasseQualite[i];
			}
			LienTitre=new String[LienTitreBasseQualite.length]; 
			for(int i=0; i<LienTitreBasseQualite.length;i++){
				LienTitre[i]=LienTitreBasseQualite[i];
			}
			NomRadio=new String[NomRadioBasseQualite.length]; 
			for(int i=0; i<NomRadioBasseQualite.length;i++){
				NomRadio[i]=NomRadioBasseQualite[i];
			}
		}		
		Log.i("posi",""+ posi);		
		// The low-quality lists hold 37 stations and the high-quality lists 41, so a saved index
		// can point past the shorter set; e.g. posi 40 becomes 36. This must run before
		// Interface(), which reads NomRadio[posi].
		if(posi>=mImageIds.length){
			posi=mImageIds.length-1;				
		}
		//############ REGLAGE DES TERMES GRAPHIQUES DE L'INTERFACE #############
		Interface();
		
		//############### GESTION DU GRAPHISME INTERFACE VOLUME #################
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Volume = (SeekBar)findViewById(R.id.Volume);
		Volume.setMax(maxVolume);
		Volume.setProgress(curVolume);
		Volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Flags 0 changes the music volume without asking the system to show its volume
				// panel or play a sound.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress, 0);  
			}
		});	
		LinearLayout VolumeReglage = (LinearLayout)findViewById(R.id.largeurvolume);
		// Integer division runs first: a 720-pixel-wide screen gives 720/7 = 102, times 3 = 306
		// pixels.
		VolumeReglage.setMinimumWidth(WidthScreen()/7*3);		
	}

	@Override
	protected void onDestroy() {
		// Saves posi before the receiver goes away.
		PrefSave();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Saving posi here lets onStart() and onResume() read back the station last chosen, even
		// if the process is killed after pausing.
		PrefSave();
		super.onPause();
	}

	/**
	 * posi comes from preferences, not from the gallery. Album is already bound, because onStart()
	 * ran Graphic() before this.
	 */
	@Override
	protected void onResume() {
		posi = pref.getInt("posi",0);
		Album.setSelection(posi);
		super.onResume();
	}
	
	/**
	 * Runs before onStart() after the activity was stopped. Album is still the gallery bound by
	 * the previous Graphic().
	 */
	@Override
	protected void onRestart() {
		posi = pref.getInt("posi",0);
		Album.setSelection(posi);
		super.onRestart();
	}

	/**
	 * Order matters here. The notice and the service start come first, then posi is reloaded so
	 * Graphic() can clamp it before Interface() reads NomRadio[posi].
	 */
	@Override
	protected void onStart() {
		if(pref.getInt("demarage",0)!=1){
			Avertissement();
		}
		// Once a broadcast has set serviceStarted, later starts do not send another start request.
		if(!serviceStarted){
			StartService();
		}
		posi = pref.getInt("posi",0);
		Graphic();						
		super.onStart();
	}	
	
	/**
	 * Stops PlayerService by explicit intent.
	 */
	public void StopService(){
		Intent bindIntent = new Intent(this,PlayerService.class);
		stopService(bindIntent);
	}
	
	/**
	 * Starts PlayerService by explicit intent; playback itself is then requested by broadcasts,
	 * not through this intent.
	 */
	public void StartService(){
		Intent bindIntent = new Intent(this,PlayerService.class);
		startService(bindIntent);
	}
	
	/**
	 * Width in pixels of the default display, read fresh on each call; the layout sizes in this
	 * class are fractions of it.
	 */
	private int WidthScreen(){
		//#### Récupère la largeur de l'écran
		DisplayMetrics ecran = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(ecran);
		return ecran.widthPixels;
	}
	
	/**
	 * Height in pixels of the default display; used for the gallery items, the panels and the menu
	 * images.
	 */
	private int HeightScreen(){
		//#### Récupère la hauteur de l'écran
		DisplayMetrics ecran = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(ecran);
		return ecran.heightPixels;
	}
	
	/**
	 * Runs on the main thread, since it is registered without a handler. Each boolean extra is
	 * tested on its own, so one intent can advance the bar, change state and set serviceStarted
	 * together.
	 */
	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(PlayerService.MYSERVICE_ACTION)){
				Bundle bundle = intent.getExtras();
				if(bundle != null) {
					if(bundle.getBoolean("INCREMENT")){
						// bar is the progress bar made by the latest Progressbar() call; the
						// service reports loading progress this way.
						bar.incrementProgressBy(5);					
					}
					if(bundle.getBoolean("PLAYING")){
						// The layout is rebuilt only on the change from stopped to playing.
						// Repeated PLAYING broadcasts leave the views alone apart from the title
						// refresh.
						if(started==false){
							setContentView(R.layout.main);
							started=true;
							play=1;
							Graphic();
							Album.setSelection(posi);
						}
						//############## GESTION DU TITRE EN COURS ###########
						if(count>20 && menu==0){
							// The page is read on a background thread; the title is shown once it has come.
							final TextView titreMusique = (TextView)findViewById(R.id.TexteTitreMusique);
							new AsyncTask<String, Void, String>() {
								// Title() does blocking network I/O, so it runs off the main
								// thread here.
								protected String doInBackground(String... lien) { return Title(lien[0]); }
								// Runs back on the main thread. The page body is rendered as HTML,
								// so the title page can carry markup.
								protected void onPostExecute(String titre) { titreMusique.setText(Html.fromHtml(titre)); }
							}.execute(LienTitre[posi]);
							((TextView)findViewById(R.id.TexteTitreRadio)).setText(Html.fromHtml(NomRadio[posi]));
							// After a reset, 21 more PLAYING broadcasts only count up and the 22nd
							// fetches again.
							count=0;
						}else{
							// While menu is not 0, count keeps rising past 20. The first PLAYING
							// broadcast after going back to the main screen then fetches at once.
							count++;
						}
						// With the wifi-only option on, losing wifi during playback shows the
						// progress screen and asks the service to stop. The service's next
						// broadcast rebuilds the layout.
						if(pref.getBoolean("wifi", false)){
							if(!Wiffi()){
								Progressbar();
								Intent intent1 = new Intent(MAIN_ACTION);
								intent1.putExtra("STOP", true);
								sendBroadcast(intent1);
							}
						}	
					}else{
						// The same rebuild on the change from playing to stopped, so the play icon
						// replaces the stop icon.
						if(started==true){
							setContentView(R.layout.main);
							started=false;
							play=0;
							Graphic();
							Album.setSelection(posi);
						}
					}					
					
					// A URL flag from the service forces the playing state and a rebuild, whatever
					// PLAYING said.
					if(bundle.getBoolean("URL")){
						setContentView(R.layout.main);
						started=true;
						Graphic();
						Album.setSelection(posi);
					}
					// A BUG flag forces the stopped state and a rebuild, so the user can press
					// play again.
					if(bundle.getBoolean("BUG")){
						setContentView(R.layout.main);
						started=false;
						Graphic();
						Album.setSelection(posi);
					}
					serviceStarted=true;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// 1000 to 1002 are the ids Menu() gives the menu images; R.id.PL is the play button.
		switch(v.getId()){
			case 1000:
				// Going back to 0 re-enables the title refresh in Receiver. The layout is rebuilt
				// because the other panels replaced the content.
				menu=0;
				setContentView(R.layout.main);
				if(menu==0){				
					Graphic();
				}
			break;
			case 1001:
				menu=2;
				Preferences();
			break;
			case 1002:
				menu=3;
				Info();
			break;
			case 1003:
				menu=4;
				Preferences();
			break;
			case R.id.PL:
				// The play button uses the gallery's current selection, which is the item centred
				// by scrolling, not the last one clicked.
				posi=Album.getSelectedItemPosition();
				Play(0);
			break;
		}	
	}
	
	/**
	 * Replaces the content panel with the wifi-only checkbox, at half the screen height.
	 */
	private void Preferences(){
		LinearLayout content = (LinearLayout)findViewById(R.id.content);
		content.removeAllViews();	
		content.setMinimumHeight(HeightScreen()/2);
		
		LinearLayout preflayout = new LinearLayout(this);
		preflayout.setLayoutParams(new ViewGroup.LayoutParams(WidthScreen(), HeightScreen()/2));
		preflayout.setOrientation(LinearLayout.VERTICAL);
		preflayout.setGravity(Gravity.CENTER);
		
		wiffi = new CheckBox(this);
		if(pref.getBoolean("wifi", false)){
			wiffi.setChecked(true);
		}else{
			wiffi.setChecked(false);
		}	
		
		wiffi.setText("	Cochez cette case pour\n	interdire l"+"'"+"écoute lorsque\n	le wifi n"+"'"+"est pas connecté.");
		wiffi.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		wiffi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = pref.edit();
				if(isChecked){
					// If wifi is missing while playing, Play(0) takes its stop branch, because
					// started is true. The flag is then stored, so later plays are gated.
					if(!Wiffi()){
						if(started){
							Play(0);
						}				
					}
					editor.putBoolean("wifi", true);
				}else{
					editor.putBoolean("wifi", false);
				}
				editor.commit();
			}
		});
		preflayout.addView(wiffi);
		content.addView(preflayout);
	}
	
	/**
	 * Contact dialog. It cannot be cancelled; only the OK button closes it.
	 */
	private void Info(){
		final Dialog adb=new Dialog(this);
		adb.setContentView(R.layout. infoloutch);
		adb.setCancelable(false) ;
		TextView texteAlerte1=(TextView)adb.findViewById(R.id.infotexte);
			texteAlerte1.setTextSize(17);
			texteAlerte1.setTextColor(Color.WHITE);
			texteAlerte1.setGravity(Gravity.CENTER);			
			texteAlerte1.setText("Cette application est développée par Studio Exemple, " +
					"département de la société Exemple Services SA dont le siège social " +
					"est à Neuchâtel en Suisse.\n\n" +
					"Contact :\n" +
					"t : +41 00 000 00 00\n" +
					"e : info@studio.example\n");
			Button ok=(Button)adb.findViewById(R.id.okinfo);
			// Side padding of one twentieth of the screen width, e.g. 36 pixels on a 720-pixel
			// screen.
			ok.setPadding(WidthScreen()/20, 0, WidthScreen()/20, 0);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adb.cancel();
				}
			});
		adb.show();
	}
	
	/**
	 * Shows three copies of the app icon at 85 by 85 pixels. getItem() returns null and
	 * getItemId() returns 0 for every position.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context mContext;
		private  Integer[] mThumbIds = {
				R.drawable.icon,
				R.drawable.icon,
				R.drawable.icon,
		};

		public MyAdapter(Context c) {
			mContext = c;
		}
		@Override
		public int getCount() {
			return mThumbIds.length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled view already has its size and scale set, so only its image is replaced.
			if (convertView == null) {  // if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(0, 0, 0, 0);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(mThumbIds[position]);
			return imageView;
		}



	}

	/**
	 * Feeds the station gallery from mImageIds. Its count changes with the set Graphic() loads,
	 * and getItem() and getItemId() both return the position itself.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context myContext;

		public ImageAdapter(Context c) {
			myContext = c;
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is made on every call; convertView is not reused.
			ImageView i = new ImageView(myContext);

			i.setBackgroundColor(Color.BLACK);
			i.setImageResource(mImageIds[position]);
			
			i.setScaleType(ImageView.ScaleType.FIT_END);
			// Square cells one third of the screen height, e.g. 1280 / 3 = 426 pixels.
			i.setLayoutParams(new Gallery.LayoutParams(HeightScreen()/3,HeightScreen()/3));	 
			return i;
		}		
	}

	/**
	 * Toggles playback. When stopped, it asks the service to play station posi, which the play
	 * button and a gallery click set, gated on wifi when the wifi-only option is set. When started,
	 * it asks the service to stop and, with btn 1, to play posi right after. Progressbar() replaces
	 * the screen first; the service's next broadcast restores the main layout.
	 */
	private void Play(int btn) {
		if(started==false){
			// With the wifi-only option on, nothing is sent without a completed wifi connection.
			// Only the toast is shown, the screen stays as it is and started is unchanged.
			if(pref.getBoolean("wifi", false)){
				if(Wiffi()){
					Progressbar();
					Intent intent = new Intent(MAIN_ACTION);
					intent.putExtra("PLAY", true);
					// posi indexes URL, LienTitre and NomRadio, which
					// Graphic() filled from the same set, so these extras describe one station.
					intent.putExtra("URL", URL[posi]);
					intent.putExtra("URLTitre", LienTitre[posi]);
					intent.putExtra("TitreRadio", NomRadio[posi]);
					sendBroadcast(intent);
				}else{
					Toast error = Toast.makeText(Main.this, "Le wifi n'est pas activé...", Toast.LENGTH_SHORT);
					error.show();
				}					
			}else{
				Progressbar();
				Intent intent = new Intent(MAIN_ACTION);
				intent.putExtra("PLAY", true);
				intent.putExtra("URL", URL[posi]);
				intent.putExtra("URLTitre", LienTitre[posi]);
				intent.putExtra("TitreRadio", NomRadio[posi]);
				sendBroadcast(intent);
			}							
		}else{
			// Stop is requested first. started itself is not changed here; it changes when the
			// service's next broadcast says it is no longer playing.
			Progressbar();
			Intent intent = new Intent(MAIN_ACTION);
			intent.putExtra("STOP", true);
			sendBroadcast(intent);
			// With btn 1, a PLAY for the current posi follows the STOP at once, under the same
			// wifi gate.
			if(btn==1){
				if(pref.getBoolean("wifi", false)){
					if(Wiffi()){
						Progressbar();
						Intent intent1 = new Intent(MAIN_ACTION);
						intent1.putExtra("PLAY", true);
						intent1.putExtra("URL", URL[posi]);
						intent1.putExtra("URLTitre", LienTitre[posi]);
						intent1.putExtra("TitreRadio", NomRadio[posi]);
						sendBroadcast(intent1);
					}else{
						Toast error = Toast.makeText(Main.this, "Le wifi n'est pas activé...", Toast.LENGTH_SHORT);
						error.show();
					}					
				}else{
					Progressbar();
					Intent intent1 = new Intent(MAIN_ACTION);
					intent1.putExtra("PLAY", true);
					intent1.putExtra("URL", URL[posi]);
					intent1.putExtra("URLTitre", LienTitre[posi]);
					intent1.putExtra("TitreRadio", NomRadio[posi]);
					sendBroadcast(intent1);
				}											
			}			
		}
	}

	/**
	 * Empties the content panel without adding anything to it.
	 */
	private void News(){		
		LinearLayout content = (LinearLayout)findViewById(R.id.content);
		content.removeAllViews();
	}
	
	/**
	 * Replaces the whole content view, so the gallery, play button and menu are gone until a
	 * Receiver broadcast calls setContentView(R.layout.main) and Graphic() again. The new bar
	 * object becomes the one INCREMENT advances.
	 */
	private void Progressbar(){
		LinearLayout layoutpro = new LinearLayout(this);
		ImageView logo= new ImageView(this);
		bar = new ProgressBar(this);
		TextView text = new TextView(this);
		text.setText("Traitement en cours,\nveuillez patitenter...\n\n");
		text.setTextSize(15);
		text.setGravity(Gravity.CENTER);
		TextView text2 = new TextView(this);
		text2.setText("\nCet écran doit disparaitre en moins\n"+
				"de 30 secondes.\n\n"+
				"Si tel n'est pas le cas, soit vous n'êtes pas connecté à internet ou la radio que vous tentez d'écouter n'est pas compatible avec votre appareil.\n\n"+
				"Veuillez dans ce cas forcer la fermeture de l'application lorsque un message vous le propose.\n\n");
		text2.setTextSize(15);
		text2.setGravity(Gravity.CENTER);
		// Uses the cover of the station at posi, so posi must lie inside the active set; Graphic()
		// clamps it.
		logo.setImageDrawable(getResources().getDrawable(mImageIds[posi]));
		logo.setAdjustViewBounds(true);
		// Caps the logo at one third of the screen width on both sides, keeping its aspect ratio
		// through setAdjustViewBounds.
		logo.setMaxHeight(WidthScreen()/3);
		logo.setMaxWidth(WidthScreen()/3);
		layoutpro.setOrientation(LinearLayout.VERTICAL);
		layoutpro.setGravity(Gravity.CENTER);
		layoutpro.addView(logo);
		layoutpro.addView(text);
		layoutpro.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutpro.addView(text2);
		setContentView(layoutpro);
	}
	
	/**
	 * Shows "true" as a toast when value is true. The toast is built in either case but only shown
	 * for true.
	 */
	public void ToastIfTrue(Boolean value){		
		Toast toast = Toast.makeText(Main.this, ""+value, Toast.LENGTH_SHORT);	
		if(value){
			toast.show();
		}
	}
	
	/**
	 * Reads the stream to its end with the platform default charset and joins the lines without
	 * separators, e.g. "a", newline, "b" becomes "ab". A read error is logged and whatever was
	 * read so far is returned; the stream is closed in both cases.
	 */
	private String generateString(InputStream stream) {
		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader buffer = new BufferedReader(reader);
		String cur;
		StringBuilder sb = new StringBuilder();

		try {

			while((cur = buffer.readLine()) != null) {
				sb.append(cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();

	}
	
	/**
	 * Fetches the page at URL with a GET and returns its body via generateString(). Any exception
	 * is logged and gives "". The client's connections are shut down after each call, so no
	 * connection is reused between fetches.
	 */
	public String Title(String URL){
		String TitreEnCours="";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet methodget = new HttpGet(URL);
			// Asks caches along the way not to answer from a stored copy, so a changing title is
			// fetched fresh.
			methodget.addHeader("pragma", "no-cache");
			HttpResponse res = httpClient.execute(methodget);		
			InputStream data = res.getEntity().getContent();
			TitreEnCours =generateString(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();
		return TitreEnCours;
	}
	
	/**
	 * Decodes a drawable and scales it to a square of side taille pixels with filtering, e.g.
	 * taille = 720/7 = 102 for the play icon on a 720-pixel screen. The aspect ratio is not kept.
	 */
	private Bitmap Transformation(Integer Img, int taille){
		Bitmap newImg =BitmapFactory.decodeResource(getResources(), Img);
		newImg = Bitmap.createScaledBitmap(newImg, taille, taille, true);
		return newImg;
	}
	
	/**
	 * Binds the views of R.layout.main and sizes them as fractions of the screen. It reads
	 * NomRadio[posi] and mImageIds, so Graphic() must have filled them and clamped posi first.
	 */
	public void Interface(){
		//############ REGLAGE DES TERMES GRAPHIQUES DE L'INTERFACE ###
		RelativeLayout TitreRadio = (RelativeLayout)findViewById(R.id.TitreRadio);
		// Half the screen height divided by 5, e.g. 1280 / 2 / 5 = 128 pixels for the station-name
		// band.
		TitreRadio.setMinimumHeight(HeightScreen()/2/5);
		TitreRadio.setGravity(Gravity.CENTER);
		TextView texteRadioTitre=(TextView)findViewById(R.id.TexteTitreRadio);
		texteRadioTitre.setText(NomRadio[posi]);			
		LinearLayout layout = (LinearLayout)findViewById(R.id.centrerTitre);
		layout.setMinimumHeight(HeightScreen()/2/4);
		ImageView bkTitre = (ImageView)findViewById(R.id.BKTITRE);
		bkTitre.setBackgroundDrawable(getResources().getDrawable(R.drawable.font));
		bkTitre.setMaxHeight(HeightScreen()/2/5);
		bkTitre.setMinimumWidth(WidthScreen());
		TextView text=(TextView)findViewById(R.id.TexteTitreRadio);
		text.setTextSize(25);
		text.setTextColor(Color.WHITE);
		RelativeLayout TitreMusique = (RelativeLayout)findViewById(R.id.TitreMusique);
		TitreMusique.setMinimumHeight(HeightScreen()/2/6);
		TitreMusique.setGravity(Gravity.CENTER);
		LinearLayout layout2 = (LinearLayout)findViewById(R.id.centrerTitre2);
		layout2.setMinimumHeight(HeightScreen()/2/4);
		ImageView bkTitre2 = (ImageView)findViewById(R.id.BKTITRE2);
		bkTitre2.setBackgroundDrawable(getResources().getDrawable(R.drawable.font));
		bkTitre2.setMaxHeight(HeightScreen()/2/6);
		bkTitre2.setMinimumWidth(WidthScreen());
		TextView texttitremusique=(TextView)findViewById(R.id.TexteTitreMusique);
		texttitremusique.setTextSize(20);
		texttitremusique.setGravity(Gravity.CENTER);
		texttitremusique.setTextColor(Color.WHITE);			
		//############### GESTION DU GRAPHISME INTERFACE JOUE #################
		Play = (ImageView)findViewById(R.id.PL);
		Play.setOnClickListener(this);
		// The icon shows the action the button will take: stop while started, play otherwise.
		if(started){
			Play.setImageBitmap(Transformation(R.drawable.stop,WidthScreen()/7));
		}else{
			Play.setImageBitmap(Transformation(R.drawable.play,WidthScreen()/7));
		}
		Play.setMaxHeight(WidthScreen()/7);
		Play.setMaxWidth(WidthScreen()/7);
		ImageView soundmoin = (ImageView)findViewById(R.id.soundmoin);
		ImageView soundplus = (ImageView)findViewById(R.id.soundplus);
		soundmoin.setMaxHeight(WidthScreen()/7);
		soundmoin.setMaxWidth(WidthScreen()/7);
		soundplus.setMaxHeight(WidthScreen()/7);
		soundplus.setMaxWidth(WidthScreen()/7);
		soundmoin.setImageBitmap(Transformation(R.drawable.volumelow,WidthScreen()/9));
		soundplus.setImageBitmap(Transformation(R.drawable.volumeplus,WidthScreen()/9));
		//############### GESTION DU GRAPHISME INTERFACE ALBUM ##################
		Album =(Gallery)findViewById(R.id.Playliste);
		// A new adapter is set on every rebuild, so a change of set in Graphic() shows up in the
		// gallery.
		Album.setAdapter(new ImageAdapter(this));
		Album.setSpacing(5);
		Album.setPadding(0, 0, 0, 30);
		Album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				// The clicked position becomes posi, before the gallery has scrolled to it. It is saved before
				// Play(0) so a later start restores this station.
				posi =position;	
				PrefSave();
				Play(0);
			}
		});
		Album.setSelection(posi);
		//############### GESTION DU GRAPHISME INTERFACE PPREFERENCES ###########
		Menu = (LinearLayout)findViewById(R.id.menu);
		// The menu is cleared before adding, so repeated calls to Interface() do not stack
		// duplicate images.
		Menu.removeAllViews();	
		for(int i=0;i<MenuDeffilant.length;i++){
			Menu.addView(Menu(i));
		}
		Menu.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	/**
	 * Builds menu image i with id 1000 + i and this activity as its listener, sized to one tenth
	 * of the screen height.
	 */
	private ImageView Menu(int i){
		ImageView img = new ImageView(this);
		img.setAdjustViewBounds(true);
		img.setMaxHeight(HeightScreen()/2/5);
		img.setImageDrawable(getResources().getDrawable(MenuDeffilant[i]));	
		img.setId(1000+i);
		img.setOnClickListener(this);
		
		return img;
	}
	/**
	 * Stores posi synchronously with commit(). It is called from onPause(), onDestroy() and the
	 * gallery click.
	 */
	public void PrefSave(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("posi",posi);
		editor.commit();
	}

	/**
	 * Returns true only when the wifi state is ENABLED or ENABLING and the connection info reports
	 * a completed connection to a network. Every other state counts as no wifi.
	 */
	private boolean Wiffi(){
		//############## VERIFICATION DE LA CONNEXION WIFI ##########
		boolean AvecWeb=false;
		// Manager and connection info are read fresh on each call; the fields are overwritten
		// every time.
		wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		wifiInfo=wifi.getConnectionInfo();
		switch(wifi.getWifiState()){
			case WifiManager.WIFI_STATE_DISABLED:
				AvecWeb=false;
			break;
			case WifiManager.WIFI_STATE_DISABLING:
				AvecWeb=false;
			break;
			case WifiManager.WIFI_STATE_ENABLED:
				AvecWeb=wifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
			break;
			case WifiManager.WIFI_STATE_ENABLING:
				AvecWeb=wifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
			break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				AvecWeb=false;
			break;
		}
		return AvecWeb;
	}	
}
