/*
 * Settings screen for job or transaction filters: the "onglet" extra picks the layout and the
 * region arrays, and the appli_intent string picks which other spinners are set up. Each spinner
 * shows labels from one array resource, while a parallel id array holds the values that get
 * stored. config_spinner selects the saved id's index and keeps that starting index in a p* field.
 * Picking an item writes the id at that position to MyPrefsFile, and job listeners also copy it
 * into a static field of ListeEmploi. finish() checks each start index against the index of the id
 * now saved and returns RESULT_OK if any differ, else RESULT_CANCELED.
 */
package com.calvelio.rsslibs.emploi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calvelio.rsslibs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParametresEmploi extends Activity {

	/**
	 * Used only by initTextSizeSpinner; the other preference reads and writes name "MyPrefsFile"
	 * directly.
	 */
	private String prefsFile;
    /**
     * Each list holds the ids of one spinner and stays null unless config_arrays built it for the
     * current app and tab, so finish() may only read the lists that branch created.
     */
    private List<String> listRegions;
    private List<String> listTypeActivites;
    private List<String> listTypesAnnonces;
    private List<String> listTypesFonctions;
    private List<String> listTypesSecteurs;
    private List<String> listTypesContrats;
    private List<String> listCA;
    /**
     * Starts false and stays false when no block in finish() matches currentAppli.
     */
    private boolean parametres_modifies;
    private String currentAppli = "";
    /**
     * Selection indexes taken when the screen opened; -1 when the saved id is not in the list.
     */
    private int pRegion = 0;
    private int pTypeAnnonce = 0;
    private int pTypeActivite = 0;
    private int pTypeFonction = 0;
    private int pTypeSecteur = 0;
    private int pTypeContrat = 0;
    private int pCA = 0;
	String onglet;
    
    Tracker tracker;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present; any value other than "emploi" loads the transaction layout
		// and transaction region ids.
		onglet = this.getIntent().getStringExtra("onglet");
		this.setContentView(onglet.equals("emploi") ? R.layout.parametres_emploi : R.layout.parametres_transaction);
		// On recupere le nom du fichier de préférences
		prefsFile = this.getString(R.string.prefsFile);
		
		ImageButton btnValider = (ImageButton)findViewById(R.id.btn_valider);
		// validerListener is a field initializer, so it is already set before onCreate runs.
		btnValider.setOnClickListener(validerListener);
	   	currentAppli = this.getString(R.string.appli_intent);
	   	// This must come after setContentView, because config_arrays looks up the spinners in the
	   	// loaded layout.
	   	config_arrays (currentAppli);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		tracker = GoogleAnalytics.getInstance(this).getTracker(this.getString(R.string.ga_api_key));
		// Screen name is the debug prefix plus "ParametresEmploi" or "ParametresTransactions",
		// depending on the tab.
		tracker.send(MapBuilder.createAppView().set("&cd", String.format("/%sParametres%s",this.getString(R.string.debug_prefix),onglet.equals("emploi")?"Emploi":"Transactions")).build());
	}
	
	private void initTextSizeSpinner(){
		Spinner sts = (Spinner) findViewById(R.id.choix_textsize);
		// Here one array serves as both labels and values, so a position maps straight to the
		// stored string.
		ArrayAdapter<CharSequence> adapterts = ArrayAdapter.createFromResource(this, R.array.textsize, R.layout.spinner_parametres);
		adapterts.setDropDownViewResource(R.layout.spinner_parametres);
		sts.setAdapter(adapterts);
		sts.setOnItemSelectedListener(new MyOnTextSizeSelectedListener());
		
		// On recupere les valeurs
		String [] valeursSize = this.getResources().getStringArray(R.array.textsize);
		List<String> list = Arrays.asList(valeursSize);
		// Looks up the stored size, with "0" when none is saved; the index found becomes the
		// selection.
		int p = list.indexOf(this.getSharedPreferences(prefsFile, 0).getString("newsTextSize",  "0"));
		sts.setSelection(p);		
	}

	/**
	 * Works only if the label array and the id array list their entries in the same order, because
	 * a spinner position is used as an index into the ids. It returns the starting index that
	 * finish() later compares against.
	 */
	private int config_spinner(int idArrayId, Spinner listeidSpinner, int idArrayLabels, List<String> listeValeurs, String preference){
			// On recupere les valeurs
		String [] valeursidArray = this.getResources().getStringArray(idArrayId);
		//on cree le spinner avec les bonnes valeurs
		ArrayAdapter<CharSequence> adapterArray = ArrayAdapter.createFromResource(this, idArrayLabels, R.layout.spinner_parametres);
		adapterArray.setDropDownViewResource(R.layout.spinner_parametres);
		listeidSpinner.setAdapter(adapterArray);
		// addAll appends, so each caller passes a freshly made list; a reused one would hold the
		// ids twice and shift indexOf results.
		listeValeurs.addAll(Arrays.asList(valeursidArray));
		// If the saved value is not among the ids, indexOf gives -1 and that is what is both
		// selected and returned.
		int pValeurSelect = listeValeurs.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString(preference,  ""));
		listeidSpinner.setSelection(pValeurSelect);
		
		return pValeurSelect;
	}
	
	
	/**
	 * The app checks are separate ifs, not else-ifs, and each one only uses spinner ids that the
	 * loaded layout must contain.
	 */
	private void config_arrays (String currentAppli){
	   	if (currentAppli.equals("wkvet")) {
	   		listTypeActivites = new ArrayList<String>();
		    Spinner listeTypeActivite = (Spinner) findViewById(R.id.choix_type_activite);
		    listeTypeActivite.setOnItemSelectedListener(new MyTypeActiviteSelectedListener());
		    pTypeActivite = config_spinner (R.array.idactivites, listeTypeActivite, R.array.activites, listTypeActivites, "jobsActivite");
		    
		    listTypesAnnonces = new ArrayList<String>();
		    Spinner listeTypeAnnonce = (Spinner) findViewById(R.id.choix_type_annonce);
		    listeTypeAnnonce.setOnItemSelectedListener(new MyTypeAnnoncesSelectedListener());
		    pTypeAnnonce = config_spinner (R.array.idtypesannonces, listeTypeAnnonce, R.array.typesannonces, listTypesAnnonces, "jobsAnnonce");
	   	}
	   	
	   	if (currentAppli.equals("wkpharma")) {
	   		// wkpharma sets up function and sector on the job tab, and contract type and CA on the
	   		// transaction tab.
	   		if (onglet.equals("emploi")) {
	   			listTypesFonctions = new ArrayList<String>();
	   			Spinner listeTypeFonction = (Spinner) findViewById(R.id.choix_fonction);
	   			listeTypeFonction.setOnItemSelectedListener(new MyFonctionSelectedListener());
	   			pTypeFonction = config_spinner (R.array.idfonctions, listeTypeFonction, R.array.fonctions, listTypesFonctions, "jobsFonction");
			    
	   			listTypesSecteurs = new ArrayList<String>();
			    Spinner listeTypeSecteur = (Spinner) findViewById(R.id.choix_secteur);
			    listeTypeSecteur.setOnItemSelectedListener(new MySecteurSelectedListener());
			    pTypeSecteur = config_spinner (R.array.idsecteurs, listeTypeSecteur, R.array.secteurs, listTypesSecteurs, "jobsSecteur");
	   		}
	   		else {   
	   					listTypesContrats = new ArrayList<String>();
	   					Spinner listeTypesContrats = (Spinner) findViewById(R.id.choix_contrat);
	   					listeTypesContrats.setOnItemSelectedListener(new MyContratSelectedListener());
	   					pTypeContrat = config_spinner (R.array.idtr_type_contrat, listeTypesContrats, R.array.tr_type_contrat, listTypesContrats, "transactionsTypeContrat");
	   					
	   					listCA = new ArrayList<String>();
	   					Spinner listeCA = (Spinner) findViewById(R.id.choix_CA);
	   					listeCA.setOnItemSelectedListener(new MyCASelectedListener());
	   					pCA = config_spinner (R.array.idtr_CA, listeCA, R.array.tr_CA, listCA, "transactionsCA");
	   			}
	   	}
	   	
	   	// The non-short-circuit | evaluates both equals calls; the result is the same as with ||.
	   	if (currentAppli.equals("espaceinfirmier")|currentAppli.equals("busetcar")) {
   			listTypesFonctions = new ArrayList<String>();
   			Spinner listeTypeFonction = (Spinner) findViewById(R.id.choix_fonction);
   			listeTypeFonction.setOnItemSelectedListener(new MyFonctionSelectedListener());
   			pTypeFonction = config_spinner (R.array.idfonctions, listeTypeFonction, R.array.fonctions, listTypesFonctions, "jobsFonction");
   		}	   	
	   	
	   	if (currentAppli.equals("ash")) {
	   		listTypeActivites = new ArrayList<String>();
		    Spinner listeTypeActivite = (Spinner) findViewById(R.id.choix_type_activite);
		    listeTypeActivite.setOnItemSelectedListener(new MyTypeActiviteSelectedListener());
		    pTypeActivite = config_spinner (R.array.idactivites, listeTypeActivite, R.array.activites, listTypeActivites, "jobsActivite");
		    
		    listTypesFonctions = new ArrayList<String>();
			Spinner listeTypeFonction = (Spinner) findViewById(R.id.choix_fonction);
			listeTypeFonction.setOnItemSelectedListener(new MyFonctionSelectedListener());
			pTypeFonction = config_spinner (R.array.idfonctions, listeTypeFonction, R.array.fonctions, listTypesFonctions, "jobsFonction");
	   	}
	   	
	   	// The region spinner is set up for every app; the tab decides which id array, which label
	   	// array and which preference key it uses.
	   	if (onglet.equals("emploi"))
	   	{
			listRegions = new ArrayList<String>();
		    Spinner listeEmploi = (Spinner) findViewById(R.id.choix_region);
		    listeEmploi.setOnItemSelectedListener(new MyRegionSelectedListener());
		    pRegion = config_spinner (R.array.idregions, listeEmploi, R.array.regions, listRegions, "jobsRegion");
	   	}
	   	else
	   	{
			listRegions = new ArrayList<String>();
		    Spinner listeEmploi = (Spinner) findViewById(R.id.choix_region);
		    listeEmploi.setOnItemSelectedListener(new MyTransactionRegionSelectedListener());
		    pRegion = config_spinner (R.array.tr_idregions, listeEmploi, R.array.tr_regions, listRegions, "transactionsRegion");
	   	}
	}


	/**
	 * Activity's default back handling also calls finish(), so both leaving paths report the same
	 * result.
	 */
	@Override
	public void finish() {
		// On compare les valeurs des parametres a leurs valeurs du depart
	   	if (currentAppli.equals("wkvet")) {
		// Example: the saved region sat at index 3 when the screen opened, so pRegion is 3; the
		// user picks index 5, the listener stores ids[5], and here indexOf yields 5, which differs
		// from 3, so the result is RESULT_OK. All three comparisons are evaluated, since | does
		// not short-circuit.
		parametres_modifies = (this.pTypeAnnonce != listTypesAnnonces.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("jobsAnnonce",  ""))) |
							  (this.pTypeActivite != listTypeActivites.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("jobsActivite",  ""))) | 
							  (this.pRegion != listRegions.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("jobsRegion",  "")));
	   	}
	   	if (currentAppli.equals("wkpharma")) {
	   		if (onglet.equals("emploi"))
	   		{
	   			parametres_modifies = (this.pTypeFonction != listTypesFonctions.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("jobsFonction",  ""))) |
	   								  (this.pTypeSecteur != listTypesSecteurs.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("jobsSecteur",  ""))) | 
	   								  (this.pRegion != listRegions.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("jobsRegion",  "")));
	   		}
	   		else
	   		{
	   			parametres_modifies = (this.pTypeContrat != listTypesContrats.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("transactionsTypeContrat",  ""))) |
	   								  (this.pCA != listCA.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("transactionsCA",  ""))) | 
	   								  (this.pRegion != listRegions.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("transactionsRegion",  "")));
	   		}
	   	}
	   	
	   	if (currentAppli.equals("espaceinfirmier")|currentAppli.equals("busetcar")) {
	   			// Only function and region are compared, matching the two spinners that
	   			// config_arrays set up for these apps.
	   			parametres_modifies = this.pTypeFonction != listTypesFonctions.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("jobsFonction",  ""))
	   							      | (this.pRegion != listRegions.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("jobsRegion",  "")));
	   	}	
		   	
	   	if (currentAppli.equals("ash")) {
	   		parametres_modifies = (this.pTypeFonction != listTypesFonctions.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("jobsFonction",  ""))) |
				  (this.pTypeActivite != listTypeActivites.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("jobsActivite",  ""))) | 
				  (this.pRegion != listRegions.indexOf(this.getSharedPreferences("MyPrefsFile", 0).getString("jobsRegion",  "")));
	   	}
	   		
	   	// The caller sees RESULT_OK only if at least one tracked selection changed.
	   	setResult((parametres_modifies) ?Activity.RESULT_OK : Activity.RESULT_CANCELED);
		super.finish();
	}


	private class MyOnTextSizeSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Position 0 is stored as "0"; any other position stores its label text.
			String s = (pos > 0) ? parent.getItemAtPosition(pos).toString() : "0";
			// On sauvegarde la valeur dans les préférences globales
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);			
			SharedPreferences.Editor editor = settings.edit();
			// The value goes to the file named "MyPrefsFile", which is not always the prefsFile
			// that initTextSizeSpinner reads from.
			editor.putString("newsTextSize", s);
			editor.commit();						
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class MyFonctionSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes the id array, so the ids must line up with the labels shown in the
			// spinner.
			String[] valeursidFonctions = getResources().getStringArray(R.array.idfonctions);
			// On sauvegarde la valeur dans les préférences globales
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("jobsFonction", valeursidFonctions[pos]);
			editor.commit();			
			// Besides the preference, the id is copied into the static ListeEmploi.prefsFonction.
			ListeEmploi.prefsFonction = valeursidFonctions[pos];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * The transaction listeners (contract, CA and transaction region) only write preferences and
	 * set no ListeEmploi field.
	 */
	private class MyContratSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			String[] valeursidContrat = getResources().getStringArray(R.array.idtr_type_contrat);
			// On sauvegarde la valeur dans les préférences globales
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("transactionsTypeContrat", valeursidContrat[pos]);
			editor.commit();			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class MyCASelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			String[] valeursidCA = getResources().getStringArray(R.array.idtr_CA);
			// On sauvegarde la valeur dans les préférences globales
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("transactionsCA", valeursidCA[pos]);
			editor.commit();			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}


	private class MySecteurSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			String[] valeursidSecteurs = getResources().getStringArray(R.array.idsecteurs);
			// On sauvegarde la valeur dans les préférences globales
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("jobsSecteur", valeursidSecteurs[pos]);
			editor.commit();			
			// Mirrors the stored sector id into ListeEmploi.prefsSecteur.
			ListeEmploi.prefsSecteur = valeursidSecteurs[pos];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	
	private class MyTypeActiviteSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			String[] valeursidTypeActivite = getResources().getStringArray(R.array.idactivites);
			// On sauvegarde la valeur dans les préférences globales
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("jobsActivite", valeursidTypeActivite[pos]);
			editor.commit();
			// Mirrors the stored activity id into ListeEmploi.prefsTypeActivite.
			ListeEmploi.prefsTypeActivite = valeursidTypeActivite[pos]; 
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class MyTypeAnnoncesSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			String[] valeursidTypesAnnonces = getResources().getStringArray(R.array.idtypesannonces);
			// On sauvegarde la valeur dans les préférences globales
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("jobsAnnonce", valeursidTypesAnnonces[pos]);
			editor.commit();
			// Mirrors the stored listing type id into ListeEmploi.prefsTypeAnnonce.
			ListeEmploi.prefsTypeAnnonce = valeursidTypesAnnonces[pos];
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}


	private class MyRegionSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// On recupere les valeurs. La valeur pos correspond donc a un index du tableau des valeurs
			String [] valeursidRegions = getResources().getStringArray(R.array.idregions);
			// On sauvegarde la valeur dans les préférences globales
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("jobsRegion", valeursidRegions[pos]);
			editor.commit();
			// Mirrors the stored region id into ListeEmploi.prefsRegion; the transaction listener
			// below does not do this.
			ListeEmploi.prefsRegion = valeursidRegions[pos]; 
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class MyTransactionRegionSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// On recupere les valeurs. La valeur pos correspond donc a un index du tableau des valeurs
			String [] valeursidRegions = getResources().getStringArray(R.array.tr_idregions);
			// On sauvegarde la valeur dans les préférences globales
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("transactionsRegion", valeursidRegions[pos]);
			editor.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	
	// ############################################# OnClickListener #################################################
	 private View.OnClickListener validerListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Validating just closes the screen; the selections are already saved, and
	        	// finish() works out the result code.
	        	finish();
	        }
	    };
}
