/*
 * Provides a browser search box over a set of documentation modules. Each module has a precomputed
 * index: its parts, its documents, its words, and one bit mask per word. init reads applet
 * parameters, resolves the base URL, reads and title-sorts the module list (and an optional
 * solution list), then builds the AWT controls. start launches a thread whose run loads every
 * index through charge_index and fills the scope lists, and only then sets index_charges so that
 * searches may proceed. DoSearch and SearchString fill the static result list and the parallel URL
 * vector. Opening a result, or finding a word on a page, goes through JavaScript functions of the
 * hosting page called via JSObject.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Calendar;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * The applet is its own listener for buttons, lists, checkboxes, frames and focus, and its own
 * Runnable for the background thread. Each handler therefore tells sources apart by comparing
 * e.getSource() with the fields below.
 */
public class dssearch
extends java.applet.Applet
implements ActionListener,ItemListener,WindowListener,FocusListener,Runnable
{
	/**
	 * After each search this is set to the vector returned by getResultsUrl. affiche_page reads it
	 * at the index of the selected result row, so its order must match the rows of resultList.
	 */
	Vector urlVector;
	/**
	 * Fetched in init from ImagePath relative to AppletURL, drawn at the top-left corner by paint,
	 * and flushed in destroy.
	 */
	Image bgImage;

	String	SearchTitle;
	String  ResultTitle;
	String  PartsTitle;
	String  ImagePath;
	/**
	 * Relative name of the module list. The list is read two lines per module: a module path, then
	 * its product title. The name is also compared with the static OLDINDEXFile in run to decide
	 * whether the index must be reloaded.
	 */
	String  INDEXFile;
	String  INDEXFile_TITLE;
	/**
	 * Set only when the SOLUTION parameter exists, which also sets flag_solution. The named file
	 * uses the same two-line-per-module format as INDEXFile.
	 */
	String  SOLUTION;
	String  SOLUTION_TITLE;
	String  SEARCH_MODE;
	String  SEARCH_SCOPE;
	String  HELPFile;
	String  RESET;
	/**
	 * Name of one concatenated index file that replaces the three per-module files. init sets it
	 * to null when the header check fails, and charge_index then falls back to reading each
	 * module's own files.
	 */
	String  CONCAT;
	String  DEBUG;
	String  DEBUG2;
	/**
	 * Text of the latest error, shown by escape1 and showInfos. run treats any non-empty value as
	 * a load failure, except one ending with the BUTTON_COLOR marker.
	 */
	String  ERROR;
	String  BUTTON_COLOR;
	/**
	 * Target window name passed to showDocument and to the page functions ShowPage, chercheSurPage
	 * and temporisation; it defaults to DS_SEARCH.
	 */
	String  ViewDoc;
	String  WINDOW_TITLE;
	String  navigator;
	String  platform;
	String  versnav;
	String  versplatform;

	TextField       textfield;
	List            resultList;
	List		listwords;
	static public String       PageUrl;
	/**
	 * Comma-joined search words, or the whole phrase in phrase mode. SearchString sets it and
	 * affiche_page passes it to ShowPage.
	 */
	static public String       ListWords;
	/**
	 * Multi-select list of product titles, one row per distinct title. Its selected rows decide
	 * which modules DoSearch searches when "all documents" is off.
	 */
	List		bookchoice;
	/**
	 * Solution titles. Before a search, convert_solution_produit turns a selection here into a
	 * selection in bookchoice, because only bookchoice is read by DoSearch.
	 */
	List		bookchoicesol;

	/**
	 * init adds three items in a fixed order, so index 0 means AND, 1 means OR and 2 means exact
	 * phrase. SearchString, view_output, affiche_page and itemStateChanged all test these indexes.
	 */
	Choice		typeofsearch; 
	Checkbox	checkword;
	Checkbox	checkall;
	Checkbox	checknew;
	Button		GO;
	Button		help;
	Button 		INPUT;
	Button 		OUTPUT;
	Button 		button_reset;
	Button 		FIND;
	/**
	 * Filled by SearchString with the searched words (or the whole phrase). Choosing an item, or
	 * pressing FIND, asks the page to locate that word.
	 */
	Choice 		listinput;

	Thread  	runner = null;
	/**
	 * Base for index files, images and load_htm, while AppletURL2 is the base for help and result
	 * pages. The two differ only for the file-URL cases handled in init, and with ServerIE set,
	 * affiche_page uses AppletURL instead.
	 */
	URL     	AppletURL;
	URL     	AppletURL2;
	Label           FoundIn;
	Label           SearchIn;
	Label           SearchMode;

	Color		rouge;
	Color		bleu;
	Color		noir;
	Color		blanc;
	Color		colhelp;
	Color		colbouton;
	Color		colio;
	Color		colfind;

	boolean		flag_solution;
	/**
	 * Static, so the new-window choice is shared by every instance of the class and is restored
	 * into checknew by init.
	 */
	static public boolean    value_checknew;
	boolean		flag_window;
	boolean		flag_reset;
	/**
	 * Set true whenever one of the pop-up frames is opened, and false when any of them is closed.
	 */
	boolean		window_aff;

	/**
	 * Set when the code base starts with file:/ followed by two backslashes and the browser is not
	 * taken to be the one flagged by isnetscape.
	 */
	boolean		ServerIE;
	boolean		TagPRE;
	/**
	 * Set at the end of the first paint. After that, draw_searchmode and draw_listinput stop
	 * re-setting the bounds and colours of the two Choice controls.
	 */
	boolean		StopInit;
	/**
	 * When true, run calls the page function temporisation instead of loading indexes. It is set
	 * when a result is opened in the same window.
	 */
	boolean		RECH;
	boolean		body;
	boolean		java;

	/**
	 * w holds the latest error frame, w2 the word list, w3 the information frame and w4 the tips
	 * frame. windowClosing disposes whichever one raised the event.
	 */
	Frame		w;
	Frame		w2;
	Frame		w3;
	Frame		w4;

	/**
	 * Browser window handle from JSObject.getWindow. It is set in init when available and fetched
	 * again in affiche_page for same-window display.
	 */
	JSObject	win;
	/**
	 * Name of the index file whose tables are currently loaded. Being static, it and the static
	 * tables are shared by instances of this class, so run skips reloading when INDEXFile is
	 * unchanged.
	 */
	static public String OLDINDEXFile;
	static Applet	m_Applet = null;

	/**
	 * All of these tables are indexed first by a module's position in the title-sorted
	 * ModuleToCheck array. PartTitleList and PartBaseList hold, per part, the title shown in
	 * results and the folder that prefixes document paths.
	 */
	public static String[][]				PartTitleList;
	public static String[]					TitleProduct;
	public static String[]					TitleProductSolution;
	public static String[][]				PartBaseList;
	public static String[]	partTitlesForModuleS;
	/**
	 * First document number of each part of a module, in ascending order. maj_result uses it to
	 * find which part a document number belongs to.
	 */
	public static int[][]					PartIndexList; 
	/**
	 * FileList and TitleList hold each document's relative path and its title, numbered
	 * consecutively across all parts of the module.
	 */
	public static String[][]				FileList;
	public static String[][]				TitleList;
	/**
	 * WordList[m][w] is an index word, and WordBits[m][w] is that word's bit mask of documents, so
	 * the two share the same word index w.
	 */
	public static String[][] 				WordList ;
	public static int[][][]					WordBits;

	/**
	 * Static handles to the shared result URLs and to controls published by the Set methods.
	 * DoSearch, SearchString and load_htm read these handles rather than the instance fields.
	 */
	private static Vector m_resultUrl 	= new java.util.Vector();
	private static List m_resultList 	= null;
	private static URL  m_appletURL	= null;
	private static Choice   m_typeofsearch	= null; 
	private static Checkbox m_checkword	= null;
	private static Checkbox m_checkall 	= null;
	private static Checkbox m_checksolutions= null;
	private static Checkbox m_checkproducts	= null;
	/**
	 * Capacity of the module arrays. It starts at 400, doubles each time the list outgrows it, and
	 * also sizes ErrorModule.
	 */
	int	taille;
	int	tailleSolution;
	/**
	 * Stays 0 until run has loaded the indexes and filled the scope lists. While it is 0, DoSearch
	 * only shows a wait message.
	 */
	int	index_charges;
	/**
	 * Document set that collects each module's matches. charge_index creates it sized to the total
	 * number of documents across all modules.
	 */
	public static Documents DOC;	
	public static boolean   debug;
	public static boolean   debug2;
	/**
	 * Enables showWords when a scope row is double-clicked. The [secret] command typed in the
	 * search field turns it on.
	 */
	public static boolean   secret;
	/**
	 * Set when a search is asked for. If the indexes are not loaded yet, run performs the search
	 * once loading ends; DoSearch clears the flag only after a full search.
	 */
	boolean	recherche_demandee;
	/**
	 * Index of the last word produced by decompose, that is, the word count minus one. It is -1
	 * before the split starts.
	 */
	private static int		nb_mot;
	private static int  	mot_long;
	private static URL      m_UrlIndexBase	= null;
	/**
	 * One stream field reused in turn for every index file that is read. Each reading block opens
	 * it, reads to its end and closes it.
	 */
	private static DataInputStream m_FileListStream = null;
	/**
	 * Module paths sorted so that ModuleToCheck[i] belongs to TitleProduct[i]. The solution arrays
	 * keep the same pairing between ModuleToCheckSolution and TitleProductSolution.
	 */
	public static String[]	ModuleToCheck;
	static int		indexModuleToCheck;
	public static String[]	ModuleToCheckSolution;
	static int		indexModuleToCheckSolution;
	/**
	 * False until init has read the module lists, and set back to false on some failures. paint
	 * draws nothing while it is false.
	 */
	public static boolean	chargement;
	/**
	 * Positions of modules whose index was missing from the concatenated file. The scope lists,
	 * the solution mapping and DoSearch all skip these modules.
	 */
	public static int [] 	ErrorModule;
	public static int [] 	ErrorModuleSolution;
	public static int 		indexErrorModule;
	public static int 		indexErrorModuleSolution;
	/**
	 * Messages from the concatenated load, held in a fixed array of 3000. They are listed by
	 * escape and by showInfos.
	 */
	public static String[]	ERRORMessage;
	public static int 		NbERRORMessage;

	/**
	 * Creates the controls and colours that init configures, and sets both list capacities to 400.
	 * colbouton stays unset until init reads BUTTON_COLOR.
	 */
	public dssearch() 
	{
		System.out.println ( "dssearch data initialization..." );

		taille=400;
		tailleSolution=400;
		textfield	= new TextField(30);
		resultList	= new List(5, false);
		bookchoice	= new List(5, true);
		bookchoicesol= new List(5, true);
		typeofsearch = new Choice();
		listinput	= new Choice();

		rouge   	= new Color(255, 55, 70);
		bleu   		= new Color(28, 21, 87); 
		noir    	= new Color(0, 0, 0); 
		blanc   	= new Color(255, 255, 255); 
		colhelp		= new Color(209, 234, 255);
		colio   	= new Color(209, 234, 255);
		colfind 	= new Color(51, 167, 216); 

		flag_solution	= false;
		flag_window	= false;
		ServerIE	= false;
		TagPRE	= false;
		flag_reset	= false;
		isnetscape	= false;
		isnetscape4 = false;
		window_aff	= false;
		StopInit	= false;
		RECH	= false;
		index_charges=0;
		recherche_demandee=false;
	}

	/**
	 * Runs in a fixed order: read the debug flags, find the browser, resolve AppletURL, read text
	 * parameters, check CONCAT, read and sort the module lists, publish the shared controls, lay
	 * out the controls. A failure to find the base URL or to read a list returns early, so no
	 * controls are built.
	 */
	public void init() {
		
		secret=false;

		debug=false;
		// Only the presence of the parameter matters; any value, even an empty one, turns on debug
		// output.
		DEBUG	= getParameter("DEBUG");
		if (DEBUG != null) {
			debug=true;
		}
		
		debug2=false;
		DEBUG2	= getParameter("DEBUG2");
		if (DEBUG2 != null) {
			debug2=true;
		}
		
		
		ERROR="";
		
		Calendar instance2 = Calendar.getInstance ();
		System.out.println ( "Start init() : "+instance2.getTime() );
		// The OS name read here is later compared by prefix (Windows, Irix, AIX) in paint and the
		// draw methods to choose control heights and row positions.
		platform=System.getProperty( "os.name" );
		System.out.println ( "OS : "+platform );
		versplatform=System.getProperty( "os.version" );
		System.out.println ( "version : "+versplatform );

		try{
			// If there is no window object, or the lookup throws, isnetscape is set to true. That
			// flag then picks the taller non-Windows row spacing and skips the white background
			// below.
			if (JSObject.getWindow(this) != null)
			{
				win=JSObject.getWindow(this);
				navigator = (String)win.eval("navigator.appName");
				versnav = (String)win.eval("navigator.appVersion");
				System.out.println ( "navigator : "+navigator );
				System.out.println ( "version : "+versnav );
				// The comparison is exact on the browser name. isnetscape4 is set for versions
				// starting with 4.7 and is only logged here.
				if (navigator.compareTo("Netscape")==0)
				{
					isnetscape=true;
					if (versnav.startsWith("4.7"))
					{
						isnetscape4=true;
						System.out.println ( "version 4.7* de netscape detecte !!!" );
					}
				}
			}
			else 
			{
				isnetscape = true;
			}
		}
		catch(Throwable e)
		{
			System.out.println ( "error in navigator management : "+e.toString() );
			isnetscape=true;
		}
		
		if (!isnetscape) 
			setBackground(blanc);

		chargement=false;
		
		// A DOCBASE parameter overrides everything. Otherwise the base comes from the code base,
		// and its first characters decide whether two different base URLs are needed.
		String base = getParameter("DOCBASE");
		if (base == null)
		{
			System.out.println ( "Computes the base URL..." );
			if (!isnetscape)
			{
				URL codeBase=getCodeBase();
				if(codeBase.toString().substring(0,8).equalsIgnoreCase("file:/\\\\"))
				{
					ServerIE=true;
					StringBuffer tmp=new StringBuffer("file://");
					tmp.append(codeBase.toString().substring(8,codeBase.toString().length()));
					try 
					{
						AppletURL=getCodeBase();
						AppletURL2 = new URL(tmp.toString());
					} catch( MalformedURLException e ) 
					{
						System.out.println ( "MalformedURLException : "+tmp.toString() );
						ERROR=e.toString();
						escape1();
					}
				}
				else 
				{
					AppletURL2 = getCodeBase();
					AppletURL=getCodeBase();
				}
			} 
			else
			{
				URL codeBase=getCodeBase();
				// Here the rebuilt text equals the original code base text, because the same seven
				// characters are put back. AppletURL becomes a URL freshly parsed from that text,
				// while AppletURL2 keeps the code base object.
				if(codeBase.toString().substring(0,7).equalsIgnoreCase("file://"))
				{
					StringBuffer tmp=new StringBuffer("file://");
					tmp.append(codeBase.toString().substring(7,codeBase.toString().length()));
					try 
					{
						AppletURL2=getCodeBase();
						AppletURL = new URL(tmp.toString());
					} catch( MalformedURLException e ) 
					{
						System.out.println ( "MalformedURLException : "+tmp.toString() );
						ERROR=e.toString();
						escape1();
					}
				}
				else 
				{
					AppletURL2=getCodeBase();
					AppletURL = getCodeBase();
				}
			}
		}
		else 
		{
			System.out.println ( "Gets the base URL..." );
			try { 
				AppletURL = new URL(base);
				AppletURL2 = AppletURL;
			} catch (Exception e) {
				showStatus("ex="+e);
				ERROR=e.toString();
				escape1();
			}
		}

		// Without a base URL nothing else can be fetched, so init stops here. chargement stays
		// false, and paint never lays out the controls.
		if(AppletURL == null) {
			System.out.println ( "Base URL not found." );
			return;
		} else {
			System.out.println("AppletURL = " + AppletURL);
		}



		ResultTitle     =getParameter("RESULT_TITLE");
		if(ResultTitle == null) ResultTitle ="Results:";
		FoundIn=new Label(ResultTitle);

		HELPFile=getParameter("HELPFile");
		if (HELPFile == null) HELPFile="dssearch.htm";

		INDEXFile=getParameter("INDEXFile");
		if (INDEXFile == null) INDEXFile="INDEXFile.txt";

		INDEXFile_TITLE=getParameter("INDEXFile_TITLE");
		if (INDEXFile_TITLE == null) INDEXFile_TITLE="Products";

		// This local checkbox, like db_list2 below, is kept only through SetCheckProducts and
		// SetCheckSolutions, and only when solutions are configured.
		Checkbox db_list = new Checkbox(INDEXFile_TITLE,false);

		SOLUTION=getParameter("SOLUTION");
		if (SOLUTION != null) flag_solution=true;

		SOLUTION_TITLE=getParameter("SOLUTION_TITLE");
		if (SOLUTION_TITLE == null) SOLUTION_TITLE="Solutions";

		SEARCH_MODE=getParameter("SEARCH_MODE");
		if (SEARCH_MODE == null) SEARCH_MODE="Search mode";
		SearchMode=new Label(SEARCH_MODE);

		WINDOW_TITLE=getParameter("WINDOW_TITLE");
		// The presence of WINDOW_TITLE alone decides whether the new-window checkbox is added and
		// shown.
		if (WINDOW_TITLE != null) flag_window=true;

		if (WINDOW_TITLE == null) WINDOW_TITLE="Open in new window";
		checknew = new Checkbox(WINDOW_TITLE,value_checknew);

		SEARCH_SCOPE=getParameter("SEARCH_SCOPE");
		if (SEARCH_SCOPE == null) SEARCH_SCOPE="Search scope";

		ViewDoc=getParameter("VIEWDOC");
		if (ViewDoc == null) ViewDoc="DS_SEARCH";

		Checkbox db_list2 = new Checkbox(SOLUTION_TITLE,false);

		// The reset button exists only when RESET is given. Every later use of button_reset is
		// guarded by flag_reset.
		RESET=getParameter("RESET");
		if (RESET != null) 
		{
			flag_reset=true;
			button_reset= new Button(RESET);
		}

		// Parses "r,g,b": for "200,10,30", color1 is 200, the text shrinks to "10,30", color2 is
		// 10 and color3 is 30. With a missing comma, indexOf gives -1 and substring throws, so the
		// default colio is used.
		BUTTON_COLOR=getParameter("BUTTON_COLOR");
		if (BUTTON_COLOR != null) 
		{
			try{
				int indice = BUTTON_COLOR.indexOf(",");
				int color1=Integer.parseInt(BUTTON_COLOR.substring(0,indice));
				if (debug){System.out.println ( "first color : "+color1 );}

				BUTTON_COLOR=BUTTON_COLOR.substring(indice+1);
				indice=BUTTON_COLOR.indexOf(",");
				int color2=Integer.parseInt(BUTTON_COLOR.substring(0,indice));
				if (debug){System.out.println ( "Second color : "+color2 );}

				int color3=Integer.parseInt(BUTTON_COLOR.substring(indice+1));
				if (debug){System.out.println ( "Third color : "+color3 );}

				colbouton= new Color(color1,color2,color3);
			}
			catch(StringIndexOutOfBoundsException e)
			{
				String erreur=e.toString();
				System.out.println ( "ex="+erreur );
				// run recognises this suffix and treats a bad BUTTON_COLOR as non-fatal, whereas
				// any other ERROR text stops it.
				ERROR=e.toString()+"( BUTTON_COLOR definition )";
				colbouton=colio;
			}

			catch(NumberFormatException e)
			{
				String erreur=e.toString();
				System.out.println ( "ex="+erreur );
				ERROR=e.toString()+"( BUTTON_COLOR definition )";
				colbouton=colio;
			}
		}
		else colbouton=colio;

		SearchTitle=getParameter("SEARCH_TITLE");
		if(SearchTitle == null) SearchTitle ="Search:";

		PartsTitle      =getParameter("PARTS_TITLE");
		if(PartsTitle == null) PartsTitle ="Scope:";

		String thistitle = getParameter("ALL_TITLE");
		if(thistitle == null) 
		{
			thistitle = "All documents";
		}

		checkall=new Checkbox(thistitle,false);

		ImagePath=getParameter("BGTEXTTURE");
		if(ImagePath == null) ImagePath="images/searchjava.jpg";

		thistitle = getParameter("GO_TITLE");
		if(thistitle == null) {
			thistitle = "GO";
		}

		GO=new Button(thistitle);

		thistitle = getParameter("HELP_TITLE");
		if(thistitle == null) {
			thistitle = "HELP";
		}

		help=new Button(thistitle);

		thistitle = getParameter("IN_TITLE");
		if(thistitle == null) 
		{
			thistitle = "Scope";
		}

		INPUT=new Button(thistitle);

		thistitle = getParameter("OUT_TITLE");
		if(thistitle == null) 
		{
			thistitle = "Results";
		}

		OUTPUT=new Button(thistitle);

		thistitle = getParameter("FIND");
		if(thistitle == null) 
		{
			thistitle = "Find next";
		}

		FIND=new Button(thistitle);

		thistitle = getParameter("MATCH_TITLE");
		if(thistitle == null) 
		{
			thistitle = "Match whole word";
		}

		checkword=new Checkbox(thistitle,false);

		// Labels for the three search modes. Their order of insertion, done later in init, fixes
		// the meaning of indexes 0, 1 and 2.
		String mode1 = getParameter("MODE1");
		if(mode1 == null) {
			mode1 = "AND";
		}
		String mode2 = getParameter("MODE2");
		if(mode2 == null) {
			mode2 = "OR";
		}
		String mode3= getParameter("MODE3");
		if(mode3 == null) {
			mode3= "Exact phrase";
		}

		// The concatenated file is accepted only if its first line starts with the version marker,
		// or if an xmlDescription= line is followed by a line starting with it. A missing or empty
		// file, or any exception, sets CONCAT to null.
		CONCAT=getParameter("CONCAT");
		if (CONCAT != null)
		{
			try
			{				
				if (debug) {
					System.out.println ( "Concatenation file : "+CONCAT );
				}
				StringBuffer t=new StringBuffer(CONCAT);
				InputStream tin = new URL(AppletURL,t.toString()).openStream();
				m_FileListStream	= new DataInputStream(tin);
          						
				String	inLine=m_FileListStream.readLine();
				if (inLine.startsWith("xmlDescription="))
				{
					inLine=m_FileListStream.readLine();
					if (!inLine.startsWith("mkix1.1"))
					{
						CONCAT=null;
					}
				}
				else
				{
					if (!inLine.startsWith("mkix1.1"))
					{
						CONCAT=null;
					}
				}
				m_FileListStream.close();
				
				
			}
			catch (IOException e)
			{
				CONCAT=null;
			}
			catch (SecurityException e)
			{
				CONCAT=null;
			}
			catch (Exception e)
			{
				CONCAT=null;
			}
			
			if (CONCAT==null)
				System.out.println( "Concatenation file not taken into account, invalid format");
			else 
					System.out.println( "Concatenation file taken into account.");
		}

		// getImage returns at once. The image loads in the background, and paint passes this
		// applet as the observer so drawing catches up as it arrives.
		bgImage = getImage(AppletURL,ImagePath);

		resultList.removeAll();
		m_resultUrl.removeAllElements();




		// partTitlesForModuleS is the very same array as PTPS. It is reassigned on each growth, so
		// charge_index later reads the sorted titles through it.
		String [] MTC=new String[taille];
		String [] PTPS=new String[taille];
		partTitlesForModuleS=PTPS;
		indexModuleToCheck=0;


		if (debug) System.out.println( "Loading module/product file "+INDEXFile+"...");

		try {

			String     inLine;

			InputStream in = new URL(AppletURL,INDEXFile).openStream();
			// Malformed UTF-8 bytes are replaced and unmappable characters dropped, so a bad byte
			// changes a line rather than aborting the read.
			CharsetDecoder decoder = Charset.forName( "UTF-8" ).newDecoder();
            	decoder.onMalformedInput( CodingErrorAction.REPLACE );
            	decoder.onUnmappableCharacter( CodingErrorAction.IGNORE );

            	BufferedReader dis;
      		dis = new BufferedReader( new InputStreamReader( in , decoder ));

			while((inLine=dis.readLine())!=null) 
			{
				if(debug)System.out.println("==> "+inLine.toString());
				// Growth doubles both arrays together: the 401st module raises the capacity from
				// 400 to 800 and copies the 400 existing entries.
				if (indexModuleToCheck >= taille)
				{
					String [] newMTC=new String[taille*2];
					System.arraycopy(MTC,0,newMTC,0,MTC.length);
					MTC=newMTC;
					String [] newPTPS=new String[taille*2];
					System.arraycopy(PTPS,0,newPTPS,0,PTPS.length);
					PTPS=newPTPS;
					partTitlesForModuleS=PTPS;
					taille*=2;
				}
				MTC[indexModuleToCheck]=inLine;
				showStatus("Read INDEXFile ( "+inLine+" )");				
				// The second line of each pair is the title. With an odd line count the final
				// title read is null.
				inLine=dis.readLine();
				PTPS[indexModuleToCheck]=inLine;
				indexModuleToCheck++;
			}
			dis.close();
		}
		catch( Exception e) {
			ERROR=e.toString();
			escape1();
			chargement=false;
			return ;
		}

		System.out.print("Number of modules found : "+indexModuleToCheck);
		System.out.println(" (max : "+MTC.length+")");

		if(debug2) 
		{
			System.out.println("Listing modules...");
			for(int i=0;i<indexModuleToCheck;i++){
				System.out.print("Product #["+i+"] ["+(PTPS[i]).toString()+"]");
				System.out.println(" module ["+(MTC[i]).toString()+"] ");
			}
		}

		System.out.println("Soting modules...");
		// Sorts by product title, moving module paths in step so each pair stays together; every
		// later module index refers to this sorted order. With zero modules, hi is -1, so no
		// comparison runs and nothing moves.
		QuickSort(PTPS,MTC,0,indexModuleToCheck-1);

		if(debug2) 
		{
			System.out.println("Listing sorted modules...");
			for(int i=0;i<indexModuleToCheck;i++){
				System.out.print("Product #["+i+"] ["+(PTPS[i]).toString()+"]");
				System.out.println(" module ["+(MTC[i]).toString()+"] ");
			}
		}

		// TitleProduct also aliases PTPS, so TitleProduct, partTitlesForModuleS and the sorted
		// titles are one array.
		TitleProduct=PTPS;

		ModuleToCheck=MTC;


		String [] MTCS=new String[tailleSolution];
		String [] PTPSS=new String[tailleSolution];
		indexModuleToCheckSolution=0;


		if (debug) System.out.println( "Loading module/solution file "+SOLUTION+"...");

		// The solution list is read and sorted only when SOLUTION was given; a failure here also
		// stops init early.
		if (flag_solution)
		{
			try {
				String inLine;

				InputStream in = new URL(AppletURL,SOLUTION).openStream();
				CharsetDecoder decoder = Charset.forName( "UTF-8" ).newDecoder();
            		decoder.onMalformedInput( CodingErrorAction.REPLACE );
           	 		decoder.onUnmappableCharacter( CodingErrorAction.IGNORE );
				BufferedReader dis = new BufferedReader( new InputStreamReader( in, decoder ));
				while((inLine=dis.readLine())!=null) 
				{
					if (indexModuleToCheckSolution >= tailleSolution)
					{
						String [] newSolution=new String[tailleSolution*2];
						System.arraycopy(MTCS,0,newSolution,0,MTCS.length);
						MTCS=newSolution;
						String [] newSolutionTitles=new String[tailleSolution*2];
						System.arraycopy(PTPSS,0,newSolutionTitles,0,PTPSS.length);
						PTPSS=newSolutionTitles;
						tailleSolution*=2;
					}
					MTCS[indexModuleToCheckSolution]=inLine;
					showStatus("Read SOLUTION ( "+inLine+" )");
					inLine=dis.readLine();
					PTPSS[indexModuleToCheckSolution]=inLine;
					indexModuleToCheckSolution++;
				}
				dis.close();
			}

			catch( Exception  e) 
			{
				String erreur=e.toString();
				System.out.println ( "ex="+erreur );
				ERROR=e.toString();
				escape1();
				chargement=false;
				return ;
			}

			QuickSort(PTPSS,MTCS,0,indexModuleToCheckSolution-1);

			TitleProductSolution=PTPSS;

			ModuleToCheckSolution=MTCS;
		}

		// From here paint lays out the controls.
		chargement=true;
		showStatus("");
		// These calls publish the controls and the base URL into the static fields used by
		// DoSearch, SearchString and load_htm, so they must run before any search.
		SetResultsInList(resultList,AppletURL);
		SetCheckWord(checkword);
		SetCheckAll(checkall);
		if (flag_solution) 
		{
			SetCheckSolutions(db_list2);
			SetCheckProducts(db_list);
		}
		SearchIn =new Label(PartsTitle);
		SetCheckMode(typeofsearch);

		// Controls are added only once, when the applet has none yet. A null layout means paint
		// positions each control with setBounds on every repaint.
		if ( getComponentCount() == 0 ) {   
			setLayout( null );

			add( SearchIn );
			add (SearchMode);
			add( textfield );

			// Font name, style and size come from parameters. FONTSTYLE 1 with FONTSIZE 12, for
			// example, gives a bold 12-point field.
			String sPolice    = getParameter("FONTNAME");   if ( sPolice     == null || sPolice.equals("") )    sPolice = "Helvetica";

			String FONTSIZE =getParameter("FONTSIZE");	if((FONTSIZE ==null) || (FONTSIZE.equals(""))) FONTSIZE = "11";     
			int    FONTSIZEi = Integer.parseInt(FONTSIZE);

			String FONTSTYLE =getParameter("FONTSTYLE");	if((FONTSTYLE ==null) || (FONTSTYLE.equals(""))) FONTSTYLE = "0";     
			int    FONTSTYLEi = Integer.parseInt(FONTSTYLE);

			textfield.setFont(new Font(sPolice, FONTSTYLEi, FONTSIZEi));

			textfield.addFocusListener(this);
			textfield.addActionListener(this);

			add( resultList );
			resultList.addActionListener(this);
			add( checkword );
			checkword.addItemListener(this);
			if (flag_window) 
			{
				add(checknew);
				checknew.addItemListener(this);
			}
			add( FoundIn );
			add( checkall );
			if (flag_reset) add( button_reset );
			if (flag_reset) button_reset.addActionListener(this);

			if (flag_solution)
			{
				add( db_list2 );
				add( db_list );
			}
			add( help );
			help.addActionListener(this);
			add( GO );
			GO.addActionListener(this);
			add( INPUT );
			add( OUTPUT );
			INPUT.addActionListener(this);
			OUTPUT.addActionListener(this);
			add( FIND);
			FIND.addActionListener(this);
			typeofsearch.addItemListener(this);
			listinput.addItemListener(this);
			if(window_aff){w.addWindowListener(this);}
			checkall.addItemListener(this);

			if (flag_solution)
			{
				db_list2.addItemListener(this);
				db_list.addItemListener(this);
			}
			add( bookchoice ); 
			bookchoice.addActionListener( this );
			if (flag_solution)
			{
				add( bookchoicesol ); 
			}
			// The applet starts with "all documents" checked, so the scope lists and radio
			// checkboxes are disabled until it is unchecked.
			checkall.setState(true);
			if (flag_window) 
			{
				checknew.setState(value_checknew);
			}

			if (flag_solution)
			{
				db_list2.setState(true);
				bookchoicesol.setVisible(true);
				bookchoicesol.setEnabled(false);
				bookchoice.setVisible(false);
				db_list.setState(false);
				db_list2.setEnabled(false);
				db_list.setEnabled(false);
			}
			bookchoice.setEnabled(false);
			listinput.setEnabled(false);
			// Insertion order gives AND index 0, OR index 1 and exact phrase index 2.
			typeofsearch.addItem(mode1);
			typeofsearch.addItem(mode2);
			typeofsearch.addItem(mode3);
			add(typeofsearch);			
			add(listinput);
		}
		
		repaint();

		Calendar instance3 = Calendar.getInstance ();
		System.out.println ( "End init() : "+instance3.getTime() );

		// Starts in the scope view, with results hidden until a search is made.
		view_input();

	}

	/**
	 * Halts the background thread when the page is left. start creates a fresh thread each time it
	 * is called.
	 */
	public void stop() {
		if (debug){
			System.out.println("STOP ======================"); }
		if (runner != null) {
			runner.stop();
			runner = null;
		}
	}

	/**
	 * Releases the background image's resources.
	 */
	public void destroy() {
		if (debug){
			System.out.println("DESTROY ======================");
		}
		if (bgImage != null) bgImage.flush();
	}
	/**
	 * Fills the per-module tables from three index records per module. These come from one
	 * table-of-contents, one document-list and one word-mask file under each module's index
	 * folder, or from the single concatenated file. On success it creates DOC sized to the total
	 * number of documents. Every failure sets ERROR, opens the error frame and returns at once.
	 */
	public void charge_index() 
	{
		Calendar timeCharge1 = Calendar.getInstance ();
		java.util.Date debut = timeCharge1.getTime();
		PartBaseList=new String[indexModuleToCheck][];
		PartTitleList=new String[indexModuleToCheck][];
		// Scratch row used only to remember the part count of a record whose module is not in the
		// list, so that record can still be read past.
		String [][] PBL3=new String[1][];
		PartIndexList=new int[indexModuleToCheck][];
		WordList=new String[indexModuleToCheck][];
		FileList=new String[indexModuleToCheck][];
		TitleList=new String[indexModuleToCheck][];
		WordBits=new int[indexModuleToCheck][][];
		int nbfic=0;
		int Ncpt=0;
		// Three files per module drive the progress figure. With 4 modules, nbmod is 12, and after
		// the third file the status shows 100*3/12 = 25 %.
		int nbmod=3 * indexModuleToCheck;		

		// Sized by the module array capacity, so every module can be flagged.
		ErrorModule=new int[taille];
		indexErrorModule=0;

		ErrorModuleSolution=new int[tailleSolution];
		indexErrorModuleSolution=0;
		ERRORMessage=new String[3000];
		NbERRORMessage=0;


		// Per-module mode: every table-of-contents file is read first, because the later
		// document-list loop needs each module's part count.
		if (CONCAT==null)
		{
			for(int i=0;i<indexModuleToCheck;i++) 
			{

				try {
					Ncpt=Ncpt+1;
					int p = 100 * Ncpt /nbmod;
					showStatus("Loading ... ( "+p+" % )");
				if(debug) System.out.println("new StringBuffer("+ModuleToCheck[i]+")");
				StringBuffer t=new StringBuffer(ModuleToCheck[i]);
				// Table of contents layout: a version line, a part count, then per part a line, a
				// UTF string and a line holding the part's first document number, then a word
				// count and that many UTF words.
				t.append("/index/fttoc.txt");
				if(debug) System.out.println("Fttoc "+t.toString());
				InputStream in = new URL(AppletURL,t.toString()).openStream();
				m_FileListStream	= new DataInputStream(in);
				String  inLine;
				inLine=m_FileListStream.readLine();
           		if (!inLine.startsWith("mkix1.1")) 
           		{
						showStatus("Error: invalid index file");
						ERROR= "Error fttoc ("+ModuleToCheck[i]+") invalid index file";
						escape1();
						return;
          		}
				String lang="";
				int ifr=inLine.indexOf("LANG = ");
          		if (ifr > 0)
          		{
            			lang=inLine.substring(ifr+7);
          		}
				// A non-numeric count throws NumberFormatException, which falls into the generic
				// catch below and aborts the load.
				int nb_parties=Integer.parseInt(m_FileListStream.readLine());
				PartBaseList[i]=new String[nb_parties];
				PartTitleList[i]=new String[nb_parties];
				PartIndexList[i]= new int[nb_parties];
				for(int j=0;j<nb_parties;j++) 
				{
					inLine=m_FileListStream.readLine();
					PartBaseList[i][j]=inLine;
					// Each part's base path and title come from the module entry itself. The line
					// and UTF string read from the file only move the stream forward.
					PartBaseList[i][j]=ModuleToCheck[i];
					inLine=m_FileListStream.readUTF();
					PartTitleList[i][j]=partTitlesForModuleS[i];
					inLine=m_FileListStream.readLine();
					PartIndexList[i][j]=Integer.parseInt(inLine);
				}
				// Words are read with readUTF, so each word is a two-byte length followed by
				// modified UTF-8 bytes.
				int nbmots=Integer.parseInt(m_FileListStream.readLine());
				WordList[i]=new String[nbmots];
				for(int k=0;k<nbmots;k++) 
				{
					WordList[i][k]=m_FileListStream.readUTF();
				}		
				m_FileListStream.close();
			} catch( IOException  e ) 
			{
					System.out.println("IOException");
						ERROR=e.toString();
						escape1();
					return;
			} catch(SecurityException se) 
			{
					System.out.println("SecurityException");
					System.out.println("File "+ModuleToCheck[i].toString()+"/index/fttoc.txt does not exist ");
						ERROR=se.toString();
						escape1();
					return;
			} catch( Exception  e) 
			{
					String erreur=e.toString();
					showStatus("ex="+erreur);
					System.out.println("Exception "+ModuleToCheck[i].toString()+erreur);
						ERROR=e.toString();
						escape1();
					return ;
			}
		}
	
		// Second pass per module: the document list, then the word masks. Both must follow the
		// table-of-contents pass.
		for(int i=0;i<indexModuleToCheck;i++) 	{

		 try {
			Ncpt=Ncpt+1;
			int p = 100 * Ncpt /nbmod;
			showStatus("Loading ... ( "+p+" % )");
		       if(debug) System.out.println("new StringBuffer("+ModuleToCheck[i]+")");
                       StringBuffer t=new StringBuffer(ModuleToCheck[i]);
                       t.append("/index/ftdocs.txt");
                       InputStream in = new URL(AppletURL,t.toString()).openStream();
                       m_FileListStream        = new DataInputStream(in);
			String  inLine;

           		inLine=m_FileListStream.readLine();
           		if (!inLine.startsWith("mkix1.1")) 
           		{
						showStatus("Error: invalid index file");
							ERROR="Error ftdocs ("+ModuleToCheck[i]+") invalid index file";
						escape1();
						return;
          		}

			// Document list layout: a version line, the total document count, then for each part a
			// count followed by that many pairs of a path line and a UTF title. nopath numbers
			// documents consecutively across parts.
			int nbpath=Integer.parseInt(m_FileListStream.readLine());
			FileList[i]=new String[nbpath];
			TitleList[i]=new String[nbpath];
			int nbfichierpardossier;
			int nopath=0;
			// The number of parts comes from the table of contents already loaded, so both files
			// must agree on it.
			int PNB=PartTitleList[i].length;
			for(int j=0;j<PNB;j++) 
			{
				inLine=m_FileListStream.readLine();
				nbfichierpardossier=Integer.parseInt(inLine);
				for(int k=0;k<nbfichierpardossier;k++) 
				{
					FileList[i][nopath]=m_FileListStream.readLine();
					TitleList[i][nopath]=m_FileListStream.readUTF();
					nopath++;
				}
			}
			m_FileListStream.close();
			// Running total of documents over all modules, later used to size DOC.
			nbfic=nbfic+FileList[i].length;
     		} catch( Exception  e) {
				String erreur=e.toString();
				showStatus("ex="+erreur);
				System.out.println("Exception ftdocs "+erreur);
					ERROR=e.toString();
					escape1();
				return ;
			} try{
			
			Ncpt=Ncpt+1;
			int p = 100 * Ncpt /nbmod;
			showStatus("Loading ... ( "+p+" % )");
				       if(debug) System.out.println("new StringBuffer("+ModuleToCheck[i]+")");
                       StringBuffer t=new StringBuffer(ModuleToCheck[i]);
                       // Word mask layout: a version line, the word count, then per word a signed
                       // short count followed by that many ints, in the same order as WordList.
                       t.append("/index/ftwdbits.txt");
                       InputStream in = new URL(AppletURL,t.toString()).openStream();
                       m_FileListStream        = new DataInputStream(in);
					   String  inLine;
           		inLine=m_FileListStream.readLine();
           			if (!inLine.startsWith("mkix1.1")) 
           			{
						showStatus("Error: invalid index file");
						ERROR="Error ftwdbits ("+ModuleToCheck[i]+") invalid index file";
						escape1();
						return;
          		}
				int wordnb=Integer.parseInt(m_FileListStream.readLine());
				WordBits[i]=new int[wordnb][];
				short compteurs;
				for(int j=0;j<wordnb;j++) 
				{
					// The count is a signed short, so a single word's mask can hold at most 32767
					// ints, enough for 32767*32 documents.
					compteurs=m_FileListStream.readShort();
					WordBits[i][j]=new int[compteurs];
					for(int k=0;k<compteurs;k++) 
					{
						WordBits[i][j][k]=m_FileListStream.readInt();
					}
				}
				m_FileListStream.close();
			} catch( Exception  e) {
				String erreur=e.toString();
				showStatus("ex="+erreur);
				System.out.println("Exception ftwdbits");

					ERROR=e.toString();
					escape1();
				return ;
			}
     	}
	}


	// Concatenated mode: the file is a series of records, each holding the same three sections as
	// the per-module files, with the module name inside the table-of-contents section. Records
	// whose module is unknown are still fully read, keeping the stream aligned with the next
	// record.
	if (CONCAT!=null)
	{
			boolean	flag_trouve_IN;
			boolean	flag_fin_IN=false;
			int		inc_IN=0;
			// Names of the modules found, with nb_CIN the last used index; it stays -1 when none
			// is found.
			String[] ModuleCIN=new String[indexModuleToCheck];
			int		nb_CIN=-1;
			String   inLine;
					
			if(debug)
			{
				System.out.println ( "Reading the Global CONCAT file");
				System.out.println ( "Loading "+CONCAT+"...");
			}

			try {
					StringBuffer t=new StringBuffer(CONCAT);	
					InputStream inp = new URL(AppletURL,t.toString()).openStream();
					m_FileListStream = new DataInputStream(inp);
					// Row of the module receiving the current record, updated for each matched
					// record.
					int i=0;

				// The loop has no exit test. It ends with the exception raised when the line after
				// the last record is null, which the final catch treats as the normal end.
				while (true)
				{
					flag_trouve_IN=false;
					showStatus("Loading ... ");
					
					if(debug2) System.out.println ( "============= readLine firstLine...");
					inLine=m_FileListStream.readLine();
					// Remembers that the null came from end of stream, which lets the catch tell a
					// clean finish from a damaged record.
					flag_fin_IN=(inLine==null);
					if (flag_fin_IN) m_FileListStream.close();
					
					if (debug2) System.out.println ( "firstLine = "+inLine );
						
					// A file that ends before any record counts as an invalid header.
					if (inLine==null && inc_IN==0)
					{
						showStatus("Error: invalid index file");
						ERROR="Error (header) invalid concatenated index file";
						escape1();
            			return;
					}
					
					// xmlDescription lines may appear before a record and are skipped without
					// counting as a record.
					if (inLine.startsWith("xmlDescription="))
					{
						
						if (debug)	System.out.println ( "xmlDescription keyword found.");
						
						continue;
					}


           			
					if (!inLine.startsWith("mkix1.1")) 
					{
						showStatus("Error: invalid index file");
						ERROR="Error (fttoc) invalid concatenated index file";
						escape1();
            		return;
          			}

					inc_IN++;
					
					
					if (debug2) System.out.println ( "readLine Count...");
					String ligne= m_FileListStream.readLine();
					
					if (debug2) System.out.println ( "Count = "+ligne );
										
					int nb_parties=Integer.parseInt(ligne);
					
					if (debug2) System.out.println ( "readLine CurrentModule...");
					// In this format the module name follows the part count, unlike the per-module
					// table of contents.
					String	CurrentModule=m_FileListStream.readLine();
										
					if(debug) System.out.println ( "Looking for module ["+CurrentModule.toString()+"]");

					
					for(int a2=0;a2<indexModuleToCheck;a2++) 
					{
						if(debug2)System.out.println ( "Check with module #["+a2+"] ["+ModuleToCheck[a2].toString()+"]" );

						// The match is by suffix, first hit in sorted order. A record named
						// "prodA" matches the module "docs/prodA", and so would a record named
						// "A".
						if(ModuleToCheck[a2].endsWith(CurrentModule))
						{
							if(debug) System.out.println ( "Module Found !" );
							i=a2;
							nb_CIN++;
							ModuleCIN[nb_CIN]=CurrentModule;
							flag_trouve_IN=true;
							break;
						}
					}
					// Known modules get fresh table rows. An unknown one only has its part count
					// kept in PBL3, so its document section can be skipped.
					if (flag_trouve_IN)
					{
						PartBaseList[i]=new String[nb_parties];
						PartTitleList[i]=new String[nb_parties];
						PartIndexList[i]= new int[nb_parties];
					}
					else
					{
						PBL3[0]=new String[nb_parties];
					}
					
					if (flag_trouve_IN)
					{
						// A record carries one part entry, stored in the last slot. With
						// nb_parties 1 that is slot 0, and its base and title come from the module
						// entry.
						PartBaseList[i][nb_parties-1]=CurrentModule;
						PartBaseList[i][nb_parties-1]=ModuleToCheck[i];
					}
					// The part's UTF title is read only to move past it.
					inLine=m_FileListStream.readUTF();

					if (flag_trouve_IN)
					{
						PartTitleList[i][nb_parties-1]=partTitlesForModuleS[i];
					}

					if (debug2) System.out.println ( "readLine Count bis...");
					ligne=m_FileListStream.readLine();
					
					if (debug2) System.out.println ( "Count bis = "+ligne );
					
					if (flag_trouve_IN)
					{
						PartIndexList[i][nb_parties-1]=Integer.parseInt(ligne);
					}

					if (debug2) System.out.println ( "readLine Count Ter...");
					ligne=m_FileListStream.readLine();
					
					if (debug2) System.out.println ( "Count Ter = "+ligne );

					int nbmots=Integer.parseInt(ligne);
					if (flag_trouve_IN)
					{
						WordList[i]=new String[nbmots];
					}

					// For an unknown module the words are still read, to keep the stream position;
					// they are just not stored.
					for(int k=0;k<nbmots;k++) 
					{
						if (flag_trouve_IN)
							WordList[i][k]=m_FileListStream.readUTF();
						else
						inLine=m_FileListStream.readUTF();
					}

					showStatus("Loading ... ");

					if(debug2) System.out.println ( "readLine mkix1...");
           			inLine=m_FileListStream.readLine();
		
           			if (!inLine.startsWith("mkix1.1")) 
           			{
						showStatus("Error: invalid index file");
						ERROR="Error (ftdocs) invalid concatenated index file";
						escape1();
            		return;
          			}
   
					
					if(debug2) System.out.println ( "readLine Count quater...");
					ligne=m_FileListStream.readLine();
					if (debug2) System.out.println ( "Count quater = "+ligne );

										
					int nbpath=Integer.parseInt(ligne);
					if (flag_trouve_IN)
					{
						FileList[i]=new String[nbpath];
						TitleList[i]=new String[nbpath];
					}
					// For unknown modules the part count comes from PBL3, so the per-part document
					// counts can be read and discarded.
					int nopath=0,PNB;
					if (flag_trouve_IN)
						PNB=PartTitleList[i].length;
					else
						PNB=PBL3[0].length;
					if (debug2) System.out.println ( "PartCount = "+PNB );

					for(int j=0;j<PNB;j++) 
					{
						if (debug2) System.out.println ( "readLine #["+j+"]..." );
						ligne=m_FileListStream.readLine();
						
						if (debug2) System.out.println ( "PathPartCount = "+ligne );

					
						int nbfichierpardossier=Integer.parseInt(ligne);
						for(int k=0;k<nbfichierpardossier;k++) 
						{
							// nopath advances for skipped documents too, though only matched
							// modules store them.
							if (flag_trouve_IN)
							{
								if (debug2) System.out.println ( "readLine File" );
								FileList[i][nopath]=m_FileListStream.readLine();
								if (debug2) System.out.println ( "File = "+FileList[i][nopath] );
								if (debug2) System.out.println ( "readUTF Title" );
								TitleList[i][nopath]=m_FileListStream.readUTF();									
								if (debug2) System.out.println ( "Title = "+TitleList[i][nopath] );

							}
							else
							{
								if (debug2) System.out.println ( "readLine buf" );
								ligne=m_FileListStream.readLine();
								if (debug2) System.out.println ( "buf = "+ligne );
								inLine=m_FileListStream.readUTF();
							}
							nopath++;
						}
					}
					if (flag_trouve_IN)
						nbfic=nbfic+FileList[i].length;

					showStatus("Loading ... ");

					if(debug2) System.out.println ( "readLine mkix1 bis...");
           			inLine=m_FileListStream.readLine();
		
           			if (!inLine.startsWith("mkix1.1")) 
           			{
						showStatus("Error: invalid index file");
						ERROR="Error (ftwdbits) invalid concatenated index file";
						escape1();
           			return;
          			}
				
					if(debug2) System.out.println ( "readLine Count quinter...");
					ligne=m_FileListStream.readLine();
					if (debug2) System.out.println ( "Count quinter = "+ligne );

					int wordnb=Integer.parseInt(ligne);
					
					// Masks are stored only for matched modules. Skipped records still consume
					// every short and int.
					if (flag_trouve_IN)
						WordBits[i]=new int[wordnb][];
					
					short compteurs;
					
					for(int j=0;j<wordnb;j++) 
					{
						compteurs=m_FileListStream.readShort();
						if (flag_trouve_IN)
							WordBits[i][j]=new int[compteurs];
						for(int k=0;k<compteurs;k++) 
						{
							if (flag_trouve_IN)
								WordBits[i][j][k]=m_FileListStream.readInt();
							else
								m_FileListStream.readInt();

						}
					}
					if (debug) 
					{
						System.out.println ( "done for CurrentModule.");
					}
					
				}
				} catch( IOException  e ) {
						System.out.println("IOException");
							ERROR=e.toString();
							escape1();
						return;
				} catch(SecurityException se) {
						System.out.println("File "+CONCAT.toString()+" does not exist ");
					ERROR=se.toString();
					escape1();
						return;
				} catch( Exception  e) {
					// End of stream arrives here. With no record read yet it is an error;
					// otherwise loading is complete. Any other exception, such as a bad number or
					// a record cut short, is an error.
					if (inc_IN==0 || !flag_fin_IN)
					{
						String erreur=e.toString();
						showStatus("ex="+erreur);
						System.out.println("Exception "+CONCAT.toString()+" "+erreur);
						ERROR=e.toString();
						escape1();
						return ;
					}

					// End of the concatenated file: report the modules whose index was not found
					for(int i=0;i<indexModuleToCheck;i++) 
					{	
					  	boolean trouve_Err=false;

						// The loop runs to nb_CIN inclusive because it is the last index; when it
						// is -1, every module is reported as missing.
						for (int k=0;k<=nb_CIN;k++) 
						if (ModuleToCheck[i].endsWith(ModuleCIN[k]))
						{
							trouve_Err=true;
							break;
						}
						if (trouve_Err==false)		
						{
							System.out.println("Index for module "+ModuleToCheck[i]+" not found");
							ERRORMessage[NbERRORMessage]="Index for module "+ModuleToCheck[i]+" not found in concatenated file";
							NbERRORMessage++;
							System.out.println("NbERRORMessage : "+NbERRORMessage);
							ErrorModule[indexErrorModule]=i;
							indexErrorModule++;
						}
					}

					// Solution modules whose path equals a module that failed above are flagged.
					// So are solution modules absent from INDEXFile, each with a message, and both
					// kinds are left out of the solution list and the solution mapping.
					if(flag_solution)
					{	
						System.out.println("indexErrorModule : "+(indexErrorModule));
						System.out.println("indexModuleToCheck : "+(indexModuleToCheck));
						System.out.println("indexModuleToCheckSolution : "+(indexModuleToCheckSolution));
						
						for(int i=0;i<indexErrorModule;i++) 
						{	
							for (int j=0;j<indexModuleToCheckSolution;j++)
							{
								if(ModuleToCheck[ErrorModule[i]].compareTo(ModuleToCheckSolution[j])==0)
								{
									ErrorModuleSolution[indexErrorModuleSolution]=j;
									indexErrorModuleSolution++;
								}
							}
						}
						
					for (int j=0;j<indexModuleToCheckSolution;j++)
					{
							boolean trouve_Err=false;
							for(int i=0;i<indexModuleToCheck;i++) 
							{	
								if(ModuleToCheckSolution[j].compareTo(ModuleToCheck[i])==0)
									trouve_Err=true;
							}
							if (trouve_Err==false)
							{
								ERRORMessage[NbERRORMessage]="Module "+ModuleToCheckSolution[j]+" not declared in INDEXFile file";
								NbERRORMessage++;
								ErrorModuleSolution[indexErrorModuleSolution]=j;
								indexErrorModuleSolution++;
							}
					}
					
					}
					
					
					// All collected messages are shown together in one frame listing them in a
					// Choice.
					if (NbERRORMessage>0) escape();
					Calendar instance1 = Calendar.getInstance ();

					java.util.Date fin = instance1.getTime();

					System.out.println ( "Index files loaded in: "+
					(fin.getTime() -  debut.getTime())+ " ms." );

					if (debug)
					{		
						System.out.println ( "Recapitulatif des eventuelles erreurs (index)");
						for(int tt=0;tt<indexErrorModule;tt++) 
						{
							System.out.println ( "Indice ErrorModule en erreur : "+ErrorModule[tt]);
						}
						for(int tt=0;tt<indexErrorModuleSolution;tt++) 
						{
							System.out.println ( "Indice ErrorModuleSolution en erreur : "+ErrorModuleSolution[tt]);
						}
					}
				}
	}
			// Every early return above sets ERROR first, so run stops before anything uses DOC.
			DOC=new Documents(nbfic);
	}


	/**
	 * Fills the scope lists after loading, skipping modules flagged in the error arrays. Several
	 * modules that share a product title produce a single row, because each title is checked
	 * against the rows already present. The solution list is deduplicated the same way.
	 */
	public void charge_bookchoice()
	{

	for(int i=0; i<indexModuleToCheck; i++)
	{	
		// The count test makes the lookup unnecessary when no module failed.
		if( (indexErrorModule==0) || ( !ModuleError(ErrorModule,indexErrorModule,i) ) )
		{	
			int nb2_parties=PartTitleList[i].length;
			for(int a2=0;a2<nb2_parties;a2++) 
			{
				boolean flag = false;
				for (int nom=0; nom<bookchoice.getItemCount(); nom++)
				{
					if (bookchoice.getItem(nom).compareTo((GetPartTitleList(i,a2)))==0)
					{
						flag=true;
						break;
					}
				}
				if (flag==false)
				{
					bookchoice.addItem(GetPartTitleList(i,a2));
				}
			}
		}
	}
	if (flag_solution)
	{
		for(int j=0; j<indexModuleToCheckSolution; j++)
		{
			if((indexErrorModuleSolution==0) || ( !ModuleError(ErrorModuleSolution,indexErrorModuleSolution,j) ) )
			{	
				boolean flag2 = false;
				for (int nom2=0; nom2<bookchoicesol.getItemCount(); nom2++)
				{
					if (bookchoicesol.getItem(nom2).compareTo(TitleProductSolution[j].toString())==0)
					{
						flag2=true;
						break;
					}
				}
				if (flag2==false)
				{
					bookchoicesol.addItem(TitleProductSolution[j].toString());
				}
			}
		}
	}
	}
	
	/**
	 * Linear scan of the first indexErrorModule entries for i; with a count of 0 it returns false.
	 */
	public boolean ModuleError(int[]ErrorModule,int indexErrorModule,int i)
	{
		boolean flagErr = false;
		
		for(int j=0; j<indexErrorModule;j++)
		{
			if(ErrorModule[j]==i)
			{
				flagErr=true;
				break;
			}
		}
								
		if (flagErr){return true;} else {return false;}
	}


	/**
	 * Each call starts a new thread on run. When isnetscape is set, it also asks for a repaint so
	 * the controls get laid out.
	 */
	public void start() {
		if (debug) System.out.println("start ...");
			runner = new Thread(this);
			runner.start();
			if (isnetscape)
			{
				if (debug) System.out.println("repaint ...");
				repaint();
			}
	}

	/**
	 * The thread has two roles. With RECH set, it only calls the page function temporisation with
	 * the selected word and the target. Otherwise it loads the indexes if needed, fills the scope
	 * lists, marks the index ready and runs any search requested meanwhile.
	 */
	public void run() {

		if (RECH==true)
		{
			if (debug) System.out.println("Start Thread in RECH mode...");
			try {
				Object arguments[]= new Object[2];
				arguments[0]=listinput.getSelectedItem();
				arguments[1]=ViewDoc;
				// temporisation is a JavaScript function that the hosting page must define; a
				// missing function raises an exception that clears RECH.
				win.call("temporisation",arguments);
			} catch (Exception e) 
			{
				ERROR=e.toString();
				RECH=false;

				escape1();
			}
		}
		else
		{
			if (debug)
			{
				System.out.println ( "Start Thread..." );
				System.out.println ( "OLDINDEXFile : "+OLDINDEXFile );
				System.out.println ( "INDEXFile : "+INDEXFile );
			}
			// The index is reloaded only when the file name changed. For example, a second
			// instance showing the same INDEXFile reuses the static tables already in memory.
			if (OLDINDEXFile != null)
			{
				if (INDEXFile.compareTo(OLDINDEXFile) != 0)
				{
					OLDINDEXFile=INDEXFile;
					charge_index();
					showStatus("");
				}
				}
			else
			{
				OLDINDEXFile=INDEXFile;
				charge_index();
				showStatus("");
			}
			// Stops after a load error, so no scope list or search is built on partial tables. The
			// BUTTON_COLOR message left by init is not a load error.
			if ((ERROR.length()>0)&&(!ERROR.endsWith("( BUTTON_COLOR definition )"))){return;}

			// From here DoSearch accepts searches. resultList is emptied of the wait message that
			// DoSearch may have shown during loading.
			charge_bookchoice();
			index_charges=1;
			resultList.removeAll();
			view_input();
			// A search made before loading ended left recherche_demandee set, so it is replayed
			// now with the current text and scope.
			if (recherche_demandee)
			{
				convert_solution_produit();
				DoSearch(textfield.getText(),bookchoice.getSelectedItems());
				urlVector = getResultsUrl();
				view_output();
			}
			repaint();
		}
	}

	/**
	 * Quicksort on a[lo..hi] by compareTo, using the middle element as pivot and swapping b in
	 * step with a. Example: a = {"b","a"}, b = {"m2","m1"} becomes a = {"a","b"}, b = {"m1","m2"}.
	 * Entries inside lo..hi must be non-null.
	 */
	void QuickSort(String []a, String []b, int lo, int hi) {
		int i=lo, j=hi;
		String h;
		String x=null;
		x=a[(lo+hi)/2];

		// The scans stop at the pivot value, and i and j cross after the final swap; each side
		// then recurses only if it still spans more than one entry.
		do{    
			while (i<hi && (a[i].compareTo(x)<0)) i++; 
			while (j>lo && (a[j].compareTo(x)>0)) j--;
			if (i<=j) {
				h=a[i]; a[i]=a[j]; a[j]=h;
				h=b[i]; b[i]=b[j]; b[j]=h;
				i++;
				j--;
			}
		} while(i<=j);
		if (lo<j) QuickSort(a,b,lo, j);
		if (i<hi) QuickSort(a,b,i,hi);
		}


		/**
		 * Skips the default background clear and paints directly over the background image.
		 */
		public void update(Graphics g)   
		{
			paint(g);
		}

		/**
		 * Lays out every control by absolute coordinates on each repaint. There are three rows,
		 * ligne1 to ligne3, and the columns 250, 450 and 520. With isnetscape on a non-Windows
		 * system the lower rows move to 48 and 85; on Irix they become 53 and 95.
		 */
		public void paint(Graphics g)
		{
			if(!chargement) {
				return;
			}

			Dimension d = size();
			int offDX = d.width;
			int offDY = d.height;

			g.drawImage(bgImage,0,0,this);

			int marge = 5;
			int colonne3 = 520;
			int colonne1 = 250;
			int colonne2 = 450;
			int ligne1 = 17;

			int ligne2=43;

			int ligne3=80;

			if (isnetscape && !this.platform.startsWith("Windows"))
			{
				ligne2=48;
				ligne3=85;
			}

			// This test comes second, so Irix overrides the earlier non-Windows values.
			if(platform.startsWith("Irix"))
			{
				ligne2=53;
				ligne3=95;
			}

			draw_textfield (g,marge,ligne1);

			draw_go (g,colonne3,ligne1);

			draw_wholeword (g,marge,ligne2);

			draw_searchmode (g,colonne1,ligne2);

			draw_listinput (g,marge,ligne2);
			draw_input (g,colonne3,ligne2);
			draw_output (g,colonne3,ligne2);

			draw_products (g,marge,ligne3,offDX,offDY);

			draw_options (g,colonne3,ligne3);

			// A fixed width of 630 with a margin of 5 gives a 620-pixel result list. Its height is
			// offDY minus ligne3 minus 10: 310 for a 400-pixel applet with row 80.
			draw_results (g,marge,ligne3,630,offDY,colonne2,colonne1);
			StopInit=true;
		}

		/**
		 * Draws the "Search:" title just above the field, and picks the field height by platform
		 * when isnetscape is set: 33 on Irix, 22 on Windows, 31 elsewhere.
		 */
		public void draw_textfield ( Graphics g,int x, int y)
		{
			g.setColor(this.bleu);
			g.drawString(SearchTitle, x,y-5);
			g.setColor(this.noir);
			textfield.setBackground(this.blanc);
			textfield.setForeground(this.noir);
			if(isnetscape)
			{
				System.out.println("HFJ");
				if(platform.startsWith("Irix"))
				{
					textfield.setBounds(x,y,500,33);
				}
				else if(platform.startsWith("AIX"))
				{
					textfield.setBounds(x,y,500,31);
				}
				else if(platform.startsWith("Windows")) 
				{
					textfield.setBounds(x,y,500,22);
				}
				else
				{
					textfield.setBounds(x,y,500,31);
				}
			}
			else 
			{
				textfield.setBounds(x,y,500,22);
			}
		}

		/**
		 * GO sits in the right-hand column on the first row, slightly lower and taller on Irix.
		 */
		public void draw_go (Graphics g,int x, int y)
		{
			GO.setBackground(this.blanc);
			GO.setForeground(this.noir);
			if(platform.startsWith("Irix"))
			{
				GO.setBounds(x,y+2,100,22);
			}
			else
			{
				GO.setBounds(x,y,100,18);
			}
		}

		public void draw_help (Graphics g,int x, int y)
		{
			help.setBackground(this.blanc);
			help.setForeground(this.bleu);
			help.setBounds(x,y,80,22);
		}

		public void draw_wholeword (Graphics g,int x, int y) 
		{
			checkword.setBackground(this.blanc);
			checkword.setForeground(this.bleu);
			if(platform.startsWith("Irix"))
			{
				checkword.setBounds(x,y+2,170,20);
			}
			else
			{
				checkword.setBounds(x,y+2,170,15);
			}
		}

		/**
		 * The label is always positioned; the Choice beside it only until the first paint
		 * completes.
		 */
		public void draw_searchmode (Graphics g, int x, int y)
		{
			g.setColor(this.bleu);
			SearchMode.setBackground(this.blanc);
			SearchMode.setForeground(this.bleu);
			SearchMode.setBounds(x,y+1,80,17);
			if(StopInit) return;
				typeofsearch.setBackground(this.blanc);
			typeofsearch.setForeground(this.bleu);
			typeofsearch.setBounds(x+95,y,130,25);
		}

		public void draw_listinput (Graphics g, int x, int y)
		{

			g.setColor(this.bleu);
			FIND.setBackground(this.blanc);
			FIND.setForeground(this.bleu);
			FIND.setBounds(x+130,y,130,19);
			if(StopInit) return;
				listinput.setBackground(this.blanc);
			listinput.setForeground(this.bleu);
			listinput.setBounds(x,y,130,25);
		}

		public void draw_input (Graphics g, int x, int y)
		{
			INPUT.setBackground(this.colbouton);
			INPUT.setForeground(this.bleu);
			INPUT.setBounds(x,y,100,18);
		}

		public void draw_output (Graphics g, int x, int y)
		{
			OUTPUT.setBackground(this.colbouton);
			OUTPUT.setForeground(this.bleu);
			OUTPUT.setBounds(x,y,100,18);
		}

		/**
		 * The product and solution lists share one rectangle of width 500 reaching 10 pixels above
		 * the bottom. Which one shows is decided by setVisible elsewhere.
		 */
		public void draw_products (Graphics g, int x, int y, int offDX, int offDY)
		{
			int xx, w2, h2;
			xx = x;

			h2 = offDY - y - 10;
			w2 = 500;
			SearchIn.setBackground(this.blanc);
			SearchIn.setForeground(this.bleu);
			SearchIn.setBounds(xx,y-10,w2,15);
			g.setColor(this.noir);
			bookchoice.setBackground(Color.white);
			bookchoice.setForeground(Color.black);
			bookchoice.setBounds(xx,y+5,w2,h2);

			if (flag_solution)
			{

				bookchoicesol.setBackground(Color.white);
				bookchoicesol.setForeground(Color.black);
			}
			if (flag_solution)
			{
				bookchoicesol.setBounds(xx,y+5,w2,h2);
			}
		}

		/**
		 * Right-hand column: "all documents", then, when solutions exist, the scope heading and
		 * the two radio-like checkboxes, then reset and help stacked below.
		 */
		public void draw_options (Graphics g, int x, int y)
		{
			int xx,yy;
			xx = x;
			yy = y+10;

			checkall.setBackground(this.blanc);
			checkall.setForeground(this.bleu);
			checkall.setBounds(xx,yy+5,120,15);
			if (flag_solution)
			{
				g.setColor(this.bleu);
				g.drawString(SEARCH_SCOPE, xx, yy);

				// The static handles are used because the checkboxes themselves were locals of
				// init.
				m_checksolutions.setBackground(this.blanc);
				m_checksolutions.setForeground(this.bleu);
				m_checksolutions.setBounds(xx,yy+25,120,15);

				m_checkproducts.setBackground(this.blanc);
				m_checkproducts.setForeground(this.bleu);
				m_checkproducts.setBounds(xx,yy+40,120,15);
			}

			if (flag_reset)
			{
				button_reset.setBackground(this.blanc);
				button_reset.setForeground(this.noir);
				button_reset.setBounds(xx,yy+60,100,18);
			}

			help.setBackground(this.blanc);
			help.setForeground(this.bleu);
			help.setBounds(xx,yy+85,100,18);

		}

		/**
		 * The new-window checkbox fills the gap between the columns passed as droite and milieu,
		 * 250 and 450, giving it a width of 200.
		 */
		public void draw_results (Graphics g,int x, int y, int w, int h,int milieu,int droite)
		{
			FoundIn.setBackground(this.blanc);
			FoundIn.setForeground(this.bleu);
			FoundIn.setBounds(x,y-10,w-x-x,15);

			if (flag_window)
			{
				checknew.setBackground(this.blanc);

				checknew.setForeground(this.bleu);
				checknew.setBounds(droite,y-10,milieu-droite,15);
			}

			g.setColor(this.noir);
			resultList.setBackground(Color.white);
			resultList.setForeground(Color.black);
			resultList.setBounds(x,y+5,w-x-x,h-y-10);
		}

		/**
		 * Asks the page, through its JavaScript function chercheSurPage, to locate a word in the
		 * document shown in the ViewDoc window. Errors open the error frame.
		 */
		public void positionnement_sur_mot(String mot)
		{
			try 
			{
				Object arguments[]= new Object[2];
				arguments[0]=mot;
				arguments[1]=ViewDoc;
				win.call("chercheSurPage",arguments);
			} catch (Exception e) 
			{
				ERROR=e.toString();
				escape1();
			}
		}

		/**
		 * Input and output views share the same area: this one shows scope and search options and
		 * hides the results, the word choice and FIND.
		 */
		public void view_input() 
		{
			FoundIn.setVisible(false);
			INPUT.setVisible(false);
			resultList.setVisible(false);
			listinput.setVisible(false);
			FIND.setVisible(false);
			if (flag_window)
			{
				checknew.setVisible(false);
			}

			SearchIn.setVisible(true);
			checkall.setVisible(true);
			OUTPUT.setVisible(true);
			checkword.setVisible(true);
			typeofsearch.setVisible(true);
			SearchMode.setVisible(true);

			if (flag_solution)
			{
				bookchoicesol.setVisible(true);
			}
			else{
				bookchoice.setVisible(true);
			}
			
			if (flag_solution)
			{
				m_checksolutions.setVisible(true);
				m_checkproducts.setVisible(true);
			}
			if (flag_reset)
			{
				button_reset.setVisible(true);
			}
		}

		/**
		 * Hides the scope controls and shows the results. The word choice and FIND stay disabled
		 * until affiche_page opens a document.
		 */
		public void view_output() 
		{
			SearchIn.setVisible(false);
			checkall.setVisible(false);
			OUTPUT.setVisible(false);
			checkword.setVisible(false);
			typeofsearch.setVisible(false);
			SearchMode.setVisible(false);
			if (flag_solution)
			{
				bookchoicesol.setVisible(false);
			}
			else{
				bookchoice.setVisible(false);
			}
			
			if (flag_solution)
			{
				m_checksolutions.setVisible(false);
				m_checkproducts.setVisible(false);
			}
			if (flag_reset)
			{
				button_reset.setVisible(false);
			}
			listinput.setEnabled(false);
			FIND.setEnabled(false);

			// The word choice appears only in AND or OR mode, and only when the search had more
			// than one word.
			if ((m_typeofsearch.getSelectedIndex()!=2) && (listinput.getItemCount()!=1))
			{
				listinput.setVisible(true);
				if (this.platform.startsWith("Irix")) 
				{
					listinput.setBounds(listinput.getBounds().x,listinput.getBounds().y,130,30);
				}
			}
			FIND.setVisible(true);
			FoundIn.setVisible(true);
			resultList.setVisible(true);
			INPUT.setVisible(true);
			if (flag_window)
			{
				checknew.setVisible(true);
			}

			// Focus moves to the results so Enter or a double-click can open a row.
			resultList.requestFocus();
		}

		/**
		 * Central handler. Enter in the text field and the GO button both start a search, while
		 * other sources switch views, open help or results, or fill the search field. Several
		 * branches return early; reset and GO are plain if-tests and fall through to the later
		 * checks.
		 */
		public void actionPerformed (ActionEvent e) 
		{
			System.out.println ( "actionevent.getSource(): "+e.getSource() );

			if (e.getSource() == help) 
			{

				try 
				{
					URL url = new URL(AppletURL2, this.HELPFile);
					AppletContext a = this.getAppletContext ();
					a.showDocument (url, this.ViewDoc);
				} catch (Exception exc) {
					showStatus("ex="+exc);
					ERROR=exc.toString();
					escape1();
				}
				return;
			}

			else if (e.getSource() == textfield) 
			{
			String ts = textfield.getText();
				// Bracketed commands typed in the field change applet settings instead of
				// searching, and the field is cleared.
				if(ts.compareTo("[debug]")==0) 
				{
					System.out.println ( "Passage en mode debug ..." );
					textfield.setText("");
					debug=true;
					return;
				}
				if(ts.compareTo("[nodebug]")==0) 
				{
					System.out.println ( "Desactivation du mode debug ..." );
					textfield.setText("");
					debug=false;
					return;
				}
				if(ts.compareTo("[secret]")==0) 
				{
					System.out.println ( "Passage en mode secret ..." );
					textfield.setText("");
					secret=true;
					return;
				}	
				if(ts.compareTo("[infos]")==0) 
				{
					System.out.println ( "Affichage des infos ..." );
					textfield.setText("");
					showInfos ();
					return;
				}	
				if(ts.compareTo("[newwindow]")==0) 
				{
					System.out.println ( "Activation ouverture dans une nouvelle fenetre ..." );
					textfield.setText("");
					flag_window=true;
					checknew.setState(flag_window);
					return;
				}
				if(ts.compareTo("[nonewwindow]")==0) 
				{
					System.out.println ( "Desactivation ouverture dans une nouvelle fenetre ..." );
					textfield.setText("");
					flag_window=false;
					return;
				}
				if(ts.compareTo("[???]")==0) 
				{
					textfield.setText("");
					showSecret ();
					return;
				}

				// Search sequence: map any solution selection onto bookchoice, search the selected
				// scope, keep the URL vector for affiche_page, then show the results.
				RECH=false;
				recherche_demandee=true;
				convert_solution_produit();
				DoSearch(textfield.getText(),bookchoice.getSelectedItems());
				urlVector = getResultsUrl();
				view_output();
				if (debug) System.out.println ( "Sortie de actionPerformed");
				return;
			}

			else if (e.getSource() == INPUT) 
			{
				view_input();
				return;
			}

			else if (e.getSource() == OUTPUT) 
			{
				view_output();
				return;
			}
			else if (e.getSource() == FIND) 
			{
				if(debug) System.out.println ( "FIND selectionne, recherche de "+listinput.getSelectedItem());
				positionnement_sur_mot(listinput.getSelectedItem());
				return;
			}
			else if (e.getSource() == button_reset) 
			{
				// Clears the selections in both scope lists without changing the enabled or
				// visible state.
				int nb2 = bookchoice.getItemCount();
				for (int i=0;i<nb2;i++)
				{
					if (bookchoice.isIndexSelected(i))
						bookchoice.deselect(i);
				}

				if (flag_solution)
				{
					int nb3 = bookchoicesol.getItemCount();
					for (int j=0;j<nb3;j++)
					{
						if (bookchoicesol.isIndexSelected(j))
							bookchoicesol.deselect(j);
					}
				}
			}

			if (e.getSource() == GO) 
			{
				RECH=false;
				recherche_demandee=true;
				convert_solution_produit();
				DoSearch(textfield.getText(),bookchoice.getSelectedItems());
				urlVector = getResultsUrl();
				view_output();
			}
			// A double-click on a result opens it. In the same window, RECH is set and a thread
			// calls temporisation on the page after setting its variable n to 0.
			if (e.getSource() == resultList) 
			{
				System.out.println("On a click sur resultList");
				try 
				{
					System.out.println("lance affiche_page");
					affiche_page();
					boolean s = false;
					if (flag_window)
					{
						s = checknew.getState();
					}
					if (!s)
					{
						RECH=true;
						win.eval("n = 0;");
						runner = new Thread(this);
						runner.start();
					}
				}
				catch (Exception exc) 
				{
					System.out.println("Exception: "+exc);
					ERROR=exc.toString();
					escape1();
					chargement=false;
					return;
				}
			}
			else if (e.getSource() == bookchoice) 
			{
				if (secret) showWords ();
				return;
			}	
			else if (e.getSource() == listwords) 
			{
				System.out.println("Un mot a ete selectionne ");
				String texte = textfield.getText();
				if (texte.compareTo("")!=0) 
				{
					texte = texte.concat(" ");
				}
				String list = texte.concat(listwords.getSelectedItem());
				textfield.setText(list);
			}

			if(debug) System.out.println ( "Sortie de actionPerformed" );
		}


		public void windowIconified(WindowEvent e) 	{}
		public void windowActivated(WindowEvent e) 	{}
		/**
		 * Whichever of the four pop-up frames is closing is disposed, and window_aff is cleared.
		 */
		public void windowClosing	( WindowEvent e )
		{
			if (e.getSource() == w) {w.dispose();window_aff=false;}
			if (e.getSource() == w2){w2.dispose();window_aff=false;}
			if (e.getSource() == w3){w3.dispose();window_aff=false;}
			if (e.getSource() == w4){w4.dispose();window_aff=false;}
		}
		public void windowOpened	( WindowEvent e )  	{}
		public void windowClosed	( WindowEvent e ) 	{}
		public void windowDeiconified(WindowEvent e) 	{}
		public void windowDeactivated(WindowEvent e) 	{}

		/**
		 * Returning to the search field switches back to the scope view.
		 */
		public void focusGained(FocusEvent e) 
		{
			if (e.getSource() == textfield) 
			{
				view_input();
			}
		}


		public void focusLost(FocusEvent e) 
		{
		}
		public void itemStateChanged(ItemEvent e) 
		{
			if (e.getSource() == checkword) 
			{
				view_input();
			}
			else if (e.getSource() == listinput) 
			{
				// Choosing another word only moves within the page once a result was opened in the
				// same window.
				if(RECH==true)
				{
					try 
					{
						win.eval ("n = 0;");
						positionnement_sur_mot(listinput.getSelectedItem());
					} catch (Exception exc) 
					{
						System.out.println("ex="+exc);
						showStatus("ex="+exc);
					}

				}
			}

			else if (e.getSource() == typeofsearch) 
			{
				// Whole-word matching is disabled in phrase mode, index 2, because phrase search
				// always compares words exactly.
				view_input();
				boolean c = true;
				if (typeofsearch.getSelectedIndex()==2)
				{
					c = false;	
				}
				checkword.setEnabled (c);
			}

			if (e.getSource() == checknew)    
			{
				if (checknew.getState())
					this.value_checknew = true;
				else
					this.value_checknew = false;
			}


			// Checking "all documents" clears both scope selections and disables the lists and
			// radio checkboxes. Unchecking enables them and shows the solution list if its
			// checkbox is on, else the product list. When checked, the final state leaves
			// bookchoicesol visible and bookchoice hidden.
			if (e.getSource() == checkall) 
			{
				boolean b = true;
				boolean c = checkall.getState();

				if (c) 
				{

					int nb2 = bookchoice.getItemCount();
					for (int i=0;i<nb2;i++)
					{
						if (bookchoice.isIndexSelected(i))
							bookchoice.deselect(i);
					}

					if (flag_solution)
					{
						int nb3 = bookchoicesol.getItemCount();
						for (int j=0;j<nb3;j++)
						{
							if (bookchoicesol.isIndexSelected(j))
								bookchoicesol.deselect(j);
						}

						m_checksolutions.setEnabled(false);
						m_checkproducts.setEnabled(false);
					}

					b = false;

				} else 
				{
					if (flag_solution)
					{
						m_checksolutions.setEnabled(true);
						m_checkproducts.setEnabled(true);
					}
				}

				bookchoice.setEnabled (b);
				if (flag_solution)
				{
					bookchoicesol.setEnabled(b);
				}

				if (!c) 
				{
					if (flag_solution && m_checksolutions.getState())
					{
						bookchoicesol.setVisible(false);
						bookchoice.setVisible(true);
						bookchoicesol.setVisible(true);
						bookchoice.setVisible(false);
					}
					else
					{
						bookchoicesol.setVisible(false);
						bookchoice.setVisible(true);
					}
				}
				else 
				{
					// These four calls end with bookchoice hidden and bookchoicesol visible.
					bookchoice.setVisible(true);
					bookchoicesol.setVisible(false);
					bookchoice.setVisible(false);
					bookchoicesol.setVisible(true);
				}
			}

			if (flag_solution)
			{
				// The two checkboxes act as a pair: setting one sets the other to the opposite
				// state, and the matching list is shown.
				if (e.getSource() == m_checksolutions) 
				{
					boolean c = m_checksolutions.getState();
					if (c)
					{
						bookchoicesol.setVisible(c);
						m_checkproducts.setState(!c);
						bookchoice.setVisible(!c);
					}

					else
					{
						bookchoicesol.setVisible(c);
						m_checkproducts.setState(!c);
						bookchoice.setVisible(!c);
					}
				}

				if (e.getSource() == m_checkproducts) 
				{
					boolean c = m_checkproducts.getState();

					if (c)
					{
						bookchoice.setVisible(c);
						m_checksolutions.setState(!c);
						bookchoicesol.setVisible(!c);
					}

					else
					{
						bookchoice.setVisible(c);
						m_checksolutions.setState(!c);
						bookchoicesol.setVisible(!c);
					}
				}
			}			
		}

		/**
		 * When the solutions checkbox is on and "all documents" is off, the selected solution
		 * titles are turned into module paths, then into the product titles of INDEXFile modules
		 * with the same path. Those rows are then selected in bookchoice. Example: solution "S"
		 * with module "m1", where "m1" has product title "P", ends with row "P" selected.
		 */
		public void convert_solution_produit()
		{
			if (flag_solution)
			{		
				if ((m_checksolutions.getState())&&(!checkall.getState()))
				{
					String []modulesIndex=new String[indexModuleToCheckSolution];
					int nbSelectedSolutions=0;
					String[]selectedSolutions=bookchoicesol.getSelectedItems();
					for(int i=0;i<selectedSolutions.length;i++)
					{
						for(int j=0;j<indexModuleToCheckSolution;j++)
						{
							if((indexErrorModuleSolution==0) || ( !ModuleError(ErrorModuleSolution,indexErrorModuleSolution,j)))
							{	
								if (TitleProductSolution[j].compareTo(selectedSolutions[i])==0)
								{
									modulesIndex[nbSelectedSolutions]=ModuleToCheckSolution[j];
									nbSelectedSolutions++;
								}
							}
						}
					}

					
					// A selected title may map to several modules, so ISS counts the product
					// titles gathered.
					String [] TitleISSelect=new String[indexModuleToCheck];
					int ISS=0;
					for(int i=0;i<nbSelectedSolutions;i++)
					{	
						for(int j=0;j<indexModuleToCheck;j++)
						{
							if((indexErrorModule==0) || ( !ModuleError(ErrorModule,indexErrorModule,j)))
							{	
								if(ModuleToCheck[j].compareTo(modulesIndex[i])==0) 
								{
									TitleISSelect[ISS]=TitleProduct[j];
									ISS++;
								}
							}
						}
					}
					
					// The previous product selection is cleared first, so only the mapped titles
					// stay selected.
					for (int i=0;i<bookchoice.getItemCount();i++)
					{
						if (bookchoice.isIndexSelected(i))
							bookchoice.deselect(i);
					}
					for(int l=0;l<bookchoice.getItemCount();l++) 
					{
						for (int t1=0;t1<ISS;t1++) 
						{	
							if((bookchoice.getItem(l)).compareTo(TitleISSelect[t1])==0)
							{
								
								bookchoice.select(l);
							}
						}
					}
				}
			}
		}

		/**
		 * Lowercases and trims the query, then empties the shared results. It refuses to search
		 * when no scope is chosen or the indexes are not loaded yet. Otherwise SearchString runs
		 * for each chosen module and appends its matches, and an empty outcome leaves a single
		 * disabled message row.
		 */
		public void DoSearch (String iString,String []sa2)
		{
			showStatus("Search running ...");
			if(debug) System.out.println ( "DoSearch String recherchee : "+iString.toString());
			String recherchee = iString.toLowerCase().trim();
			if(debug) System.out.println ( "String recherchee apres min et no blanc : "+recherchee.toString());

			m_resultList.removeAll();
			m_resultUrl.removeAllElements();

			Object urlList[] = null;
			boolean recherchetout=false;

			m_resultList.setEnabled(true);

			int l = bookchoice.getSelectedIndexes().length;

			// With "all documents" off and no scope row selected, only a disabled message is
			// shown.
			if (! (m_checkall.getState())&& (l==0))
			{
				m_resultList.addItem("No Documentation Selected ...");
				m_resultList.setEnabled(false);
				showStatus("Not Documentation Selected ...");
				return;
			}

			// This return happens before recherche_demandee is cleared, so run replays the search
			// once loading ends.
			if (index_charges==0)
			{
				m_resultList.addItem("");
				if (recherche_demandee)
				{
					m_resultList.addItem("Search requested ...");
				}
				else
				{
					m_resultList.addItem("");
				}
				m_resultList.addItem("");
				m_resultList.addItem("       Wait for the end of index loading ...");
				m_resultList.setEnabled(false);
				showStatus("Wait for the end of index loading ...");
				return;
			}

			// Every module not flagged in ErrorModule is searched.
			if(m_checkall.getState()) 
			{
				for (int i=0;i<indexModuleToCheck;i++) 
				{
					if((indexErrorModule==0) || ( !ModuleError(ErrorModule,indexErrorModule,i)))
					{	
						DOC.vide();
						// An empty query builds a mask but calls no search, so no rows are added
						// and the "not found" message appears.
						if ((recherchee.equals( ""))||(recherchee == null)) 
						{			
							// Integer.SIZE is 32, the number of documents per mask int. For example,
							// 70 documents give 2.
							int nb_Bit = TitleList[i].length / Integer.SIZE;
							int [] w1 = new int[nb_Bit];
							for ( int j=0; j < nb_Bit;j++)w1[j] = 0xFFFFFFFF;
							recherchetout = true;
						}
						else SearchString(recherchee,i);
					}
				}
			}
			else 
			{
				DOC.vide();
				for (int a=0;a<sa2.length;a++) 
				{
					for (int i=0;i<indexModuleToCheck;i++) 
					{
						if((indexErrorModule==0) || ( !ModuleError(ErrorModule,indexErrorModule,i)))
						{	
							// Each selected title is compared with every module, so all modules
							// sharing that title are searched.
							if (TitleProduct[i].compareTo(sa2[a])==0) 
							{
								int modpart = i;
								if ((recherchee.equals( ""))||(recherchee == null)) 
								{
									int nb_Bit = TitleList[modpart].length / Integer.SIZE;
									int [] w1 = new int[nb_Bit];
									for ( int j=0; j < nb_Bit;j++)w1[j] = 0xFFFFFFFF;
									recherchetout = true;
								}
								else SearchString(recherchee,modpart);
							}
						}
					}
				}
			}

			if (recherchetout == true) 
			{
				urlList = null;
			}

			showStatus("Search ended");
			if (debug) System.out.println ( "Nb item found : "+m_resultList.getItemCount());

			// An empty result list gets a disabled message row, so a click cannot open a
			// non-existent URL.
			if (m_resultList.getItemCount() == 0 ) 
			{
				m_resultList.addItem("String not found in the selected documentations ...");
				m_resultList.setEnabled(false);
				showStatus("String not found in the selected documentations ...");
			}

			recherche_demandee=false;
			if (debug) System.out.println ( "Sortie de DoSearch" );
		}

	/**
	 * Searches one module. The query is split on spaces, listinput and ListWords are filled, and
	 * each word's matching documents are gathered in DOC2 via maj_result. The first word's set is
	 * copied into DOC, later ones are intersected (AND, phrase) or united (OR). Then one title row
	 * and one URL per document are appended, keeping both lists parallel. It always returns null.
	 */
	public int[] SearchString(String iString, int indexModuleToCheck) 
	{
		boolean 	bType = m_checkword.getState();

		if(debug)
		{ 
			if (bType) System.out.println ( "checkword selectionne" );
			if (!bType) System.out.println ( "checkword non selectionne" );
		}

		int choice_search_mode = m_typeofsearch.getSelectedIndex();
		
		if(debug)
		{ 
			if (choice_search_mode == 0) System.out.println ( "AND selectionne" );
		    if (choice_search_mode == 1) System.out.println ( "OR selectionne" );
		    if (choice_search_mode == 2) System.out.println ( "Phrase selectionne" );
		}
		if(debug) System.out.println ( "Dans SearchString iString = "+iString.toString());
		// decompose also sets the static nb_mot to the last word index, which every loop below
		// uses as its bound.
		String ms[] = decompose(iString," ");
		int l = WordList[indexModuleToCheck].length;
		Documents DOC2 = new Documents(DOC.get_taille());
		int r=0;
		listinput.removeAll();
		// nb_mot is 0 for a single word, which is listed alone, like a phrase.
		if( (choice_search_mode!=2)&&(nb_mot!=0) )
		{
			StringBuffer mots=new StringBuffer("");
			for (int k=0;k<=nb_mot;k++)
			{
				listinput.addItem(ms[k]);
				mots.append(ms[k]);
				if (k!=nb_mot)mots.append(",");
			}
            ListWords=mots.toString();
		}
		else 
		{
			listinput.addItem(iString);
			ListWords=iString;
		}
		// Phrase mode: every word must equal an index word exactly. Then, when there are several
		// words, load_htm fetches each candidate page and checks the phrase with spaces removed.
		if (choice_search_mode==2)
		{
			for (int k=0;k<=nb_mot;k++)
			{
				if (debug)System.out.println ( "Recherche du mot : "+ms[k]+" ................");
				DOC2.vide();
				for (int i=0; i<l;i++)
				{
					if (ms[k].equals(WordList[indexModuleToCheck][i]))
					{
						r=maj_result(WordBits[indexModuleToCheck][i],indexModuleToCheck,iString,choice_search_mode,DOC2);
						break;
					}
				}
				// The first word's documents seed DOC; later words narrow it, and an empty set
				// ends the loop early.
				if (k==0)
				{
					DOC.copy(DOC2);
				}
				else
				{
					if (debug)
					{
						System.out.println ( "Contenu de DOC2 avant Intersection ...................");
						DOC2.affiche();
					}
					DOC.intersection(DOC2);
					if (DOC.get_nbdoc()==0) break;
				}
			}
			for (int j=0;j<DOC.get_nbdoc();j++)
			{
				// With one word, no page is fetched and r keeps the 0 from maj_result, so every
				// candidate is kept. With several, r is -1 when the page lacks the joined phrase,
				// e.g. "openfile" for "open file".
				if(nb_mot > 0)r=load_htm(DOC.get_PartNumber(j),DOC.get_ModuleNumber(j),DOC.get_DocIndex(j),del_caractere(iString,' '));
				if (r >= 0)
				{   
					if (debug)System.out.println ( "trouve vaut : "+ r);
					// Each row reads as the module's first part title, " - ", and the document
					// title. Its URL is the part folder, "/", and the document path.
					m_resultList.addItem(GetPartTitleList(indexModuleToCheck,0) + " - " + TitleList[indexModuleToCheck][DOC.get_DocIndex(j)]);
					m_resultUrl.addElement(PartBaseList[indexModuleToCheck][DOC.get_PartNumber(j)] +"/" +FileList[indexModuleToCheck][DOC.get_DocIndex(j)]);
					if (debug)System.out.println ( "fin rajout dans liste des resultats");
				}
			}
		}
		// AND mode: each word's documents are intersected with those of the words before it.
		if ( choice_search_mode == 0 )
		{
			for (int k=0;k<=nb_mot;k++)
			{
				if (debug)System.out.println ( "Recherche du mot : "+ms[k]+" ................");
				DOC2.vide();
				for (int i=0; i<l;i++)
				{
					// With whole-word matching, only an equal index word counts. Otherwise every
					// index word containing the query word adds its documents, so "print" also
					// gathers "printer" and "reprint".
					if (bType)
					{
						if (ms[k].equals(WordList[indexModuleToCheck][i]))
						{
							r=maj_result(WordBits[indexModuleToCheck][i],indexModuleToCheck,iString,choice_search_mode,DOC2);
							break;
						}
					}
					else
					{
						if (WordList[indexModuleToCheck][i].indexOf(ms[k]) != -1) 
							r=maj_result(WordBits[indexModuleToCheck][i],indexModuleToCheck,iString,choice_search_mode,DOC2);
					
					}
				}
				if (k==0)
				{
					DOC.copy(DOC2);
				}
				else
				{
					if (debug)
					{
						System.out.println ( "Contenu de DOC2 avant Intersection ...................");
						DOC2.affiche();
					}
					DOC.intersection(DOC2);
					if (DOC.get_nbdoc()==0) break;
				}
			}
			
			for (int j=0;j<DOC.get_nbdoc();j++)
			{

				m_resultList.addItem(GetPartTitleList(indexModuleToCheck,0) + " - " + TitleList[indexModuleToCheck][DOC.get_DocIndex(j)]);
				
				if (debug)
				{
					System.out.println ( "Fichier trouves : ");
					System.out.println ( "PartBaseList : " + PartBaseList[indexModuleToCheck][DOC.get_PartNumber(j)]);
					System.out.println ( "FileList : " + FileList[indexModuleToCheck][DOC.get_DocIndex(j)]);
				}				

				m_resultUrl.addElement(PartBaseList[indexModuleToCheck][DOC.get_PartNumber(j)] +"/" +FileList[indexModuleToCheck][DOC.get_DocIndex(j)]);
			}
		}
		
		// OR mode: the same word lookup as AND, but the sets are united, with no early exit.
		if ( choice_search_mode == 1 )
		{
			for (int k=0;k<=nb_mot;k++)
			{
				if (debug)System.out.println ( "Recherche du mot : "+ms[k]+" ................" );
				DOC2.vide();
				for (int i=0; i<l;i++)
				{
					if (bType)
					{
						if (ms[k].equals(WordList[indexModuleToCheck][i]))
						{
							r=maj_result(WordBits[indexModuleToCheck][i],indexModuleToCheck,iString,choice_search_mode,DOC2);
							break;
						}
					}
					else
					{
						if (WordList[indexModuleToCheck][i].indexOf(ms[k]) != -1) 
							r=maj_result(WordBits[indexModuleToCheck][i],indexModuleToCheck,iString,choice_search_mode,DOC2);
					
					}
				}
				if (k==0)
				{
					DOC.copy(DOC2);
				}
				else
				{
					if (debug)
					{
						System.out.println ( "Contenu de DOC2 avant Union ...................");
						DOC2.affiche();
					}
					DOC.union(DOC2);
				}
			}
			
			for (int j=0;j<DOC.get_nbdoc();j++)
			{
				m_resultList.addItem(GetPartTitleList(indexModuleToCheck,0) + " - " + TitleList[indexModuleToCheck][DOC.get_DocIndex(j)]);				
				m_resultUrl.addElement(PartBaseList[indexModuleToCheck][DOC.get_PartNumber(j)] +"/" +FileList[indexModuleToCheck][DOC.get_DocIndex(j)]);
			}
		}
		if (debug)System.out.println ( "Sortie de SearchString " );
		return null;
	}

	/**
	 * Opens the selected result, enabling FIND and, when several words were searched outside
	 * phrase mode, the word choice. It calls the page function ShowPage with the relative URL, a
	 * target ("new" when the new-window box is checked, else ViewDoc) and ListWords. Failures,
	 * including no selected row, are only printed and shown in the status bar.
	 */
	public void affiche_page () 
	{
		if (debug)System.out.println ( "Entree dans affiche_page()" );
		int li = resultList.getSelectedIndex();
		URL url = null;
		body = false;
		java = false;
		try 
		{
			PageUrl = (String)urlVector.elementAt(li);
			// Backslashes in stored paths become forward slashes before the page is asked to open
			// them.
			PageUrl = PageUrl.replace('\\','/');
			url  = new URL (AppletURL2 ,PageUrl);
			if (ServerIE)
			{
				url = new URL (AppletURL ,PageUrl);
			}
			System.out.println ( "Page a afficher AppletURL2 : " + AppletURL2.toString () +" -> " + "PageUrl : " + PageUrl );

			int choice_search_mode = m_typeofsearch.getSelectedIndex();
			if ((choice_search_mode!=2)&&(listinput.getItemCount()!=1))
			{
				listinput.setEnabled (true);
			}
			FIND.setEnabled (true);

		boolean s2 = false;
		if (flag_window)
		{
			s2 = checknew.getState();
		}
						
			if(s2){
				Object  arguments[]= new Object[3];
				arguments[0]=PageUrl;
				arguments[1]="new";
				arguments[2]=ListWords;
				win.call("ShowPage",arguments);
			}
			else {
				Object  arguments[]= new Object[3];
				arguments[0]=PageUrl;
				arguments[1]=ViewDoc;
				arguments[2]=ListWords;
				win = JSObject.getWindow(this);

				win.call("ShowPage",arguments);
			}
		}
		catch (Exception e1) 
		{
			System.out.println("ex="+e1);
			showStatus("ex="+e1);
		}
	}

	/**
	 * Splits recherchee on the separator d in two passes: the first counts the tokens, the second
	 * fills the array. Both skip empty runs between repeated separators. Example: "red  green
	 * blue" gives {"red","green","blue"}, nb_mot 2 and mot_long 1. A trailing separator would
	 * yield an empty last token, which DoSearch's trim prevents.
	 */
	public String[] decompose(String recherchee,String d) 
	{

		int pos1=0;
		int pos2=0;
		int di=0;
		int longo=0;
		boolean continuer=true;
		int pos_courant=0;
		int nb_chaines=0;

		// The token length is the distance to the next separator. A length of 0 means a separator
		// at the current position, and a negative one means none remains, so the rest is the last
		// token.
		while (continuer)
		{
			longo=recherchee.indexOf(d,pos_courant)-pos_courant;
			if (longo==0) pos_courant++;
			if (longo>0) 
			{
				nb_chaines++;
				pos_courant=pos_courant+longo+1;
			}
			if (longo<0) 
			{
				nb_chaines++;
				continuer=false;
			}
		}

		// nb_mot starts at -1 and is incremented before each store, so it ends as the last filled
		// index.
		String []ma=new String[nb_chaines];
		int lg=0;
		continuer=true;
		nb_mot=-1;
		while (continuer)
		{
			pos2=recherchee.indexOf(d,pos1)-pos1; 
			if(pos2>0) 
			{
				nb_mot++;
				ma[nb_mot]=recherchee.substring(pos1,pos1+pos2);
				pos1=pos1+pos2+1;
				lg=pos2;
				if(lg>di)
				{
					di=lg;
					mot_long=nb_mot;
				}
			}
			if (pos2==0) pos1 =pos1+1;
			if(pos2<0)
			{
				nb_mot++;
				ma[nb_mot]=recherchee.substring(pos1);
				lg=ma[nb_mot].length();
				if(lg>di)
				{
					di=lg;
					mot_long=nb_mot;
				}
			continuer=false;
			}
		}
		return ma;
	}

	/**
	 * Removes every occurrence of carac, for example "open file" becomes "openfile".
	 */
	public String del_caractere(String ex, char carac)
	{
		String ma="";
		int pos1=0;
		int pos2=0;
		boolean continuer=true;
		while(continuer)
		{
			pos2=ex.indexOf(carac,pos1)-pos1;
	    	if(pos2>0)
	    	{
				ma=ma.concat(ex.substring(pos1,pos1+pos2));
        		pos1=pos1+pos2+1;
        	} 
        	if (pos2==0) pos1 =pos1+1;
        	if(pos2<0)
        	{
        		ma=ma.concat(ex.substring(pos1));
        		continuer=false;
        	}
        }
    	return ma;
	}


	/**
	 * Reads the document line by line, lowercased and without spaces, searching for recherchee in
	 * the previous line joined with the current one, so a phrase may span at most one line break.
	 * It returns the match position in that joined text, or -1 when no match is found or the read
	 * fails. Lines are decoded with the platform default charset.
	 */
	public int load_htm(int partNb,int moduleNb, int docIndice,String recherchee) 
	{
		String     inLine;
		String     tmp;
		String     decoupe="";
		int	i = -1;
		
		try 
		{
		
			URL t=new URL(m_appletURL,PartBaseList[moduleNb][partNb]+"/"+FileList[moduleNb][docIndice]);
			InputStream in = t.openStream();
			BufferedReader	din = new BufferedReader(new InputStreamReader(in));
			if (debug)
			{
				System.out.println ( "load_htm m_appletURL : " +m_appletURL.toString());
				System.out.println ( "load_htm t : " +t.toString());
			}
			while((inLine = din.readLine()) != null) 
			{
				tmp=del_caractere(inLine.toLowerCase(),' ');
				decoupe=decoupe.concat(tmp);
				// On a miss, only the current line is kept as the start of the next window, so the
				// buffer never holds more than two lines.
				i = decoupe.indexOf(recherchee);
				if(i >= 0)
				{
					if (debug)	System.out.println ( "Sortie de load_htm, index : "+ i);
					din.close();
				        return i;
				}
				else if (i < 0 ) decoupe=tmp;
			}
			din.close();
    	} 

    	catch( Exception  e) 
    	{
    	System.out.println ( "levee d'exception : "+e.toString());
    	}

    	if (debug)	System.out.println ( "Sortie de load_htm ");

		return(i);
	}

	// Each bit of the mask flags one document of the module, in document order
	public int maj_result(int [] masque, int indexModuleToCheck, String recherchee, int choice_search_mode, Documents DOC2)
	{
		// Scans each int from its lowest bit, one document number per bit. For each set bit it
		// finds the part x where PartIndexList[x] <= document < PartIndexList[x+1], or the last
		// part. Example: mask {5} flags documents 0 and 2; with part starts {0,2}, they fall in
		// parts 0 and 1. Returns 0 in every case.
		int valeur;
		int nodoc=0;
		int x=-1;
		for(int k=0;k<masque.length;k++)
		{
			valeur=masque[k];
		    for(int i=0;i<32;i++)
		    {
		    	if ((valeur&1)!=0)
		    	{
			        x=-1;
			        // x stays -1 when the document number is below the first part's start.
			        for (int j=0;j<PartIndexList[indexModuleToCheck].length;j++)
			        {
					if ( (nodoc)>=(PartIndexList[indexModuleToCheck][j]) )
					{
				    		if ((j + 1)>= (PartIndexList[indexModuleToCheck].length ) ) 
				    		{
							x=j;
				    			break;
				    		}
				    		if ( (nodoc)<(PartIndexList[indexModuleToCheck][j+1]) ) 
				    		{
				    			x=j;
					    		break;
				   		}
					}
			        }

    			// The document is added to DOC2 only when DOC2.isfound returns non-zero for it.
    			if( ( DOC2.isfound(indexModuleToCheck,(nodoc),x) ) != 0) DOC2.ajoute( indexModuleToCheck,(nodoc),x);
		   	}
		   	// The unsigned shift brings in zeros, so the sign bit of the int is tested as its 32nd
		   	// document and not repeated.
		   	valeur = valeur>>>1;
		   	nodoc++;
		   	}
		}
		return 0;
	}

	/**
	 * Returns the static vector itself, so urlVector shares it, and the next search empties and
	 * refills what urlVector sees.
	 */
	public Vector getResultsUrl() {
		return m_resultUrl;
	}

	public String GetPartTitleList(int indexModuleToCheck, int j) 
	{
		return PartTitleList[indexModuleToCheck][j];
	}

	/**
	 * Also records the base URL that load_htm uses to fetch pages.
	 */
	public void SetResultsInList(List r, URL b) {
		m_resultList = r;
		m_appletURL = b;
	}

	public void SetCheckWord(Checkbox c) {
		m_checkword = c;
	}

	public void SetCheckAll(Checkbox d) {
		m_checkall = d;
	}

	public void SetCheckSolutions(Checkbox e) {
		m_checksolutions = e;
	}

	public void SetCheckProducts(Checkbox f) {
		m_checkproducts = f;
	}

	public void SetCheckMode(Choice c) {
		m_typeofsearch = c;
	}

	/**
	 * Shows ERROR on a red panel added into the applet itself rather than in a separate frame.
	 */
	public void escape2() 
	{
		System.out.println ( "Emission d'un message d'erreur" );
		Panel panneau_error = new Panel();
		panneau_error.setBackground(rouge);
		panneau_error.setForeground(blanc);

		Label contenu_message = new Label(ERROR);
		Font myfont = new Font("Helvetica",Font.BOLD,12);
		panneau_error.setFont(myfont);
		panneau_error.add(contenu_message);

		add(panneau_error);
		setLocation(300,300);
		this.show();
	}

	/**
	 * isnetscape is true for the browser name tested in init, and also when the page window cannot
	 * be reached.
	 */
	boolean isnetscape;
	boolean isnetscape4;

	/**
	 * Opens a new 800x80 frame showing ERROR on red. It replaces w and registers this applet so
	 * closing the frame disposes it.
	 */
	public void escape1()
	{
		w= new Frame("Errors have been detected");
		Panel panneau_error = new Panel();
		panneau_error.setBackground(rouge);
		panneau_error.setForeground(blanc);

		Label contenu_message = new Label(ERROR);
		Font myfont = new Font("Helvetica",Font.BOLD,10);
		panneau_error.setFont(myfont);
		panneau_error.add(contenu_message);

		w.setSize(new Dimension(800, 80));
		w.setLayout(new BorderLayout(0,0));
		w.add(panneau_error);
		w.setLocation(100,300);
		w.toFront();
		w.show();
		w.addWindowListener (this);
		window_aff=true;
	}

	/**
	 * Lists every message in ERRORMessage inside a Choice in a new 600x100 frame stored in w.
	 */
	public void escape()
	{
		w= new Frame("Errors have been detected");
		Panel panneau_error = new Panel();
		panneau_error.setBackground(blanc);
		panneau_error.setForeground(noir);

		Choice contenu_message = new Choice();

		for (int j=0;j<NbERRORMessage;j++)
			contenu_message.addItem(ERRORMessage[j]);
			Font myfont = new Font("Helvetica",Font.BOLD,12);
			panneau_error.setFont(myfont);
			panneau_error.add(contenu_message);

			w.setSize(new Dimension(600, 100));
			w.setLayout(new BorderLayout(0,0));
			w.add(panneau_error);
			w.setLocation(100,300);
			w.toFront();
			w.show();
			w.addWindowListener (this);
			window_aff=true;
	}

	/**
	 * Opens a frame listing every index word of the chosen module. Double-clicking a word sends it
	 * to actionPerformed, which appends it to the search field.
	 */
	public void showWords () 
	{
		int index = bookchoice.getSelectedIndex();
		// For a multi-select List, getSelectedIndex is -1 both when nothing is selected and when
		// several rows are selected.
		if (index < 0) 
		{
			System.out.println ( "Select only one module" );
			return;
		}
		// The module is the first loaded one with the selected product title.
		index=0;
		while ((TitleProduct[index].compareTo(bookchoice.getSelectedItem())!=0)||(ModuleError(ErrorModule,indexErrorModule,index))) index++;
		w2= new Frame("Words for module ".concat(ModuleToCheck[index]));
		Panel panneaulistwords = new Panel();
		panneaulistwords.setBackground(blanc);    
		listwords = new List(30, false);
		int l = WordList[index].length;
		for( int k=0;k<l; k++)
		{
			listwords.add(WordList[index][k].toString());
		}
		Font myfont = new Font("Helvetica",Font.BOLD,12);
		panneaulistwords.setFont(myfont);
		panneaulistwords.add(listwords);
		listwords.addActionListener(this);
		w2.setSize(new Dimension(600, 550));
		w2.setLayout(new BorderLayout(0,0));
		w2.add(panneaulistwords);
		w2.setLocation(100,300);
		w2.toFront();
		w2.show();
		w2.addWindowListener (this);
		window_aff=true;
	}

	/**
	 * Builds a report frame with fixed coordinates, stepping y1 down after each line. It shows the
	 * file names, whether CONCAT was accepted, the module and scope list counts, any load messages
	 * plus ERROR, and the browser and OS details.
	 */
	public void showInfos () 
	{
		int y1 = 10;
		Color vert = new Color (0, 234, 0); 
		w3= new Frame("Search informations");
		Panel panneau_infos = new Panel();
		panneau_infos.setBackground(blanc);

		String version="4.2.1";

		Font myfont = new Font("Helvetica",Font.BOLD,12);
		panneau_infos.setFont(myfont);
		panneau_infos.setLayout(null);

		Label version2 = new Label("");
		Label intitule2 = new Label("");
		Label intitule3 = new Label("");

		Label s = new Label("Version : "+version);
		s.setForeground(rouge);
		s.setBounds(20, y1, 550, 22);
		y1 = y1+20;
		intitule2.setBackground(bleu);
		intitule2.setBounds(20, y1, 550, 3);
		Label s7 = new Label("INDEXFile name : "+INDEXFile);
		y1 = y1+20;
		s7.setBackground(blanc);
		s7.setForeground(noir);
		s7.setBounds(20, y1, 550, 22);

		String etat = "not defined";
		if (flag_solution) 
		{	
			etat=SOLUTION;
		}
		Label s8 = new Label("SOLUTION  name : "+etat);
		y1 = y1+20;
		s8.setBackground(blanc);
		s8.setForeground(noir);
		s8.setBounds(20, y1, 550, 22);

		etat ="Concatenation file taken into account";

		Label s9;
		if (CONCAT==null) 
		{
			etat ="Concatenation file NOT taken into account, invalid format";
			s9 = new Label(etat);
			s9.setBackground(rouge);
			s9.setForeground(blanc);
		} 
		else 
		{
			s9 = new Label(etat);
			s9.setBackground(colhelp);
			s9.setForeground(bleu);
		}
		y1 = y1+30;
		s9.setBounds(20, y1, 550, 22);

		Label s1 = new Label("Nb modules (INDEXFile) found : "+indexModuleToCheck);
		y1 = y1+30;
		s1.setBackground(blanc);
		s1.setForeground(noir);
		s1.setBounds(20, y1, 550, 22);

		Label s2 = new Label("Nb modules (SOLUTION) found : "+indexModuleToCheckSolution);
		y1 = y1+20;
		s2.setBackground(blanc);
		s2.setForeground(noir);
		s2.setBounds(20, y1, 550, 22);

		Label s3 = new Label("Nb modules (Search in) found : "+bookchoice.getItemCount());
		y1 = y1+20;
		s3.setBackground(blanc);
		s3.setForeground(noir);
		s3.setBounds(20, y1, 550, 22);

		Label s4 = new Label("Nb solutions (Search in) found : "+bookchoicesol.getItemCount());
		y1 = y1+20;
		s4.setBackground(blanc);
		s4.setForeground(noir);
		s4.setBounds(20, y1, 550, 22);

		Label s5 = new Label("Check loading errors");

		Choice s6 = new Choice();
		Label s10 = new Label("no error");
		s10.setForeground(noir);
		s10.setBackground(vert);
		if (NbERRORMessage > 0)
		{
			for (int j=0;j<NbERRORMessage;j++)
				s6.addItem(ERRORMessage[j]);
		}

		// ERROR is added even when it holds only the BUTTON_COLOR message, so that case is
		// reported here as well.
		if (ERROR.length() > 0)
			s6.addItem(ERROR);

		y1 = y1+30;
		intitule3.setBackground(bleu);
		intitule3.setBounds(20, y1, 550, 3);
		y1 = y1+10;
		s5.setBackground(blanc);
		s5.setForeground(noir);
		s5.setBounds(20, y1, 550, 22);

		panneau_infos.add(s);
		panneau_infos.add (intitule2);
		panneau_infos.add( s7 );
		panneau_infos.add( s8 );
		panneau_infos.add( s9 );
		panneau_infos.add( s1 );
		panneau_infos.add( s2 );
		panneau_infos.add( s3 );
		panneau_infos.add( s4 );
		panneau_infos.add (intitule3);
		panneau_infos.add( s5 );
		y1 = y1+20;

		if ((NbERRORMessage > 0)||(ERROR.length() > 0))
		{
			panneau_infos.add (s6);
			s6.setBounds(20, y1, 550, 50);
		}
		else {
			panneau_infos.add (s10);
			s10.setBounds(20, y1, 550, 20);
		}

		y1 = y1+30;
		version2.setBackground(bleu);
		version2.setBounds(20, y1, 550, 3);

		Label s13 = new Label("Navigator : "+navigator);
		y1 = y1+20;
		s13.setBackground(blanc);
		s13.setForeground(noir);
		s13.setBounds(20, y1, 550, 22);
		Label s11 = new Label("version : "+versnav);

		y1 = y1+20;
		s11.setBackground(blanc);
		s11.setForeground(noir);
		s11.setBounds(20, y1, 550, 22);

		Label s12 = new Label("platform : "+platform);

		y1 = y1+20;
		s12.setBackground(blanc);
		s12.setForeground(bleu);
		s12.setBounds(20, y1, 550, 22);

		Label s14 = new Label("version : "+this.versplatform);
		y1 = y1+20;
		s14.setBackground(blanc);
		s14.setForeground(bleu);
		s14.setBounds(20, y1, 550, 22);

		panneau_infos.add( version2 );
		panneau_infos.add( s13 );
		panneau_infos.add( s11 );
		panneau_infos.add( s12 );
		panneau_infos.add( s14 );

		w3.setSize(new Dimension(600, 450));
		w3.setLayout(new BorderLayout(0,0));
		w3.add(panneau_infos);
		w3.setLocation(100,300);
		w3.toFront();
		w3.show();
		w3.addWindowListener (this);
		window_aff=true;
	}

	/**
	 * Opens a frame listing five of the bracketed commands handled by actionPerformed; [secret]
	 * and [???] are not among them.
	 */
	public void showSecret () 
	{
		int y1 = 10;
		Color vert = new Color (0, 234, 0); 
		w4= new Frame("Search tips");
		Panel panneau_infos = new Panel();
		panneau_infos.setBackground(blanc);

		Font myfont = new Font("Helvetica",Font.BOLD,12);
		panneau_infos.setFont(myfont);
		panneau_infos.setLayout(null);

		Label t1 = new Label("[infos]        Bilan chargement de l'applet");
		Label t2 = new Label("[debug]        Passage en mode debug");
		Label t3 = new Label("[nodebug]      Desactivation du mode debug");
		Label t4 = new Label("[newwindow]    Ouverture page dans une nouvelle fenetre");
		Label t5 = new Label("[nonewwindow]  Desactivation du mode newwindow");

		t1.setBackground(blanc);
		t1.setForeground(noir);
		t1.setBounds(20, y1, 550, 22);

		y1 = y1+20;

		t2.setBackground(blanc);
		t2.setForeground(noir);
		t2.setBounds(20, y1, 550, 22);

		y1 = y1+20;

		t3.setBackground(blanc);
		t3.setForeground(noir);
		t3.setBounds(20, y1, 550, 22);

		y1 = y1+20;		

		t4.setBackground(blanc);
		t4.setForeground(noir);
		t4.setBounds(20, y1, 550, 22);

		y1 = y1+20;		

		t5.setBackground(blanc);
		t5.setForeground(noir);
		t5.setBounds(20, y1, 550, 22);

		y1 = y1+20;

		panneau_infos.add( t1 );
		panneau_infos.add( t2 );
		panneau_infos.add( t3 );
		panneau_infos.add( t4 );
		panneau_infos.add( t5 );

		w4.setSize(new Dimension(500, 200));
		w4.setLayout(new BorderLayout(0,0));
		w4.add(panneau_infos);
		w4.setLocation(100,300);
		w4.toFront();
		w4.show();
		w4.addWindowListener (this);
		window_aff=true;
	}

	/**
	 * Returns fixed descriptive text for the applet's information query.
	 */
	public String getAppletInfo()
	{
		return("HTML Search Applet\r\nCOPYRIGHT ACME SOFTWARE 1998\r\n");
	}
}
