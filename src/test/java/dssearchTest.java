import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.ItemSelectable;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What a reader does with the applet, each through dssearch as the host joins it, then the rules
 * it rests on. Runs under Xvfb.
 */
public class dssearchTest
{
	/**
	 * Relative to the working directory; AppletViewer turns it into an absolute file URL used as
	 * both code base and document base.
	 */
	static final String SITE="stubs/site";

	/**
	 * The host, with the documents it is asked to show and its end recorded.
	 */
	static class Hote extends AppletViewer
	{
		/**
		 * Each entry is the URL and the target joined by one space, in call order, which is what
		 * tests compare against page+" DS_SEARCH".
		 */
		ArrayList<String>	documents=new ArrayList<String>();
		/**
		 * Set instead of calling System.exit, so closing the host window does not end the JVM
		 * running the tests.
		 */
		boolean	fini;

		Hote(String[] args) throws Exception
		{
			// The first argument becomes the site, the rest NAME=VALUE parameters with upper-cased
			// names; the dssearch is created here with this host as its stub.
			super(args);
		}

		/**
		 * JSObject's ShowPage and the one-argument showDocument both arrive here, so every page
		 * the applet opens is recorded.
		 */
		public void showDocument(URL url, String target)
		{
			documents.add(url+" "+target);
		}

		/**
		 * Reached from the window listener only after applet.stop and applet.destroy have run.
		 */
		void quitte()
		{
			fini=true;
		}
	}

	Hote	hote;
	/**
	 * JUnit 4 makes a new instance per test, so this holds the stream in place before capte swaps
	 * it.
	 */
	PrintStream	console=System.out;
	ByteArrayOutputStream	sortie=new ByteArrayOutputStream();

	@Before
	public void capte()
	{
		// Autoflush makes each println reach sortie at once, before assertions read it.
		System.setOut(new PrintStream(sortie,true));
	}

	@After
	public void ferme()
	{
		System.setOut(console);
		// Disposes the host and any frames the applet opened, so no window carries into the next
		// test.
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	/**
	 * A new host on the site with these parameters: init only. dssearch's static state is reset
	 * so that the index loads again.
	 */
	dssearch cree(String site, String... parametres) throws Exception
	{
		dssearch.OLDINDEXFile=null;
		dssearch.value_checknew=false;
		ArrayList<String> args=new ArrayList<String>(Arrays.asList(parametres));
		// AppletViewer reads args[0] as the site, so it must go before the parameters.
		args.add(0,site);
		hote=new Hote(args.toArray(new String[0]));
		// The host frame is never shown; init runs on the test thread.
		hote.applet.init();
		return hote.applet;
	}

	dssearch demarre(String site, String... parametres) throws Exception
	{
		dssearch a=cree(site,parametres);
		a.start();
		// start launches the index load on runner; joining it means the product list and word
		// tables are filled on return.
		a.runner.join();
		return a;
	}

	static void action(dssearch a, Object source)
	{
		// Called on the test thread rather than through the event queue, so all effects are in
		// place when it returns.
		a.actionPerformed(new ActionEvent(source,ActionEvent.ACTION_PERFORMED,""));
	}

	static void item(dssearch a, ItemSelectable source)
	{
		// The state is always SELECTED; an unchecked box is expressed by setting the component
		// before the call, as toutDecoche does.
		a.itemStateChanged(new ItemEvent(source,ItemEvent.ITEM_STATE_CHANGED,source,ItemEvent.SELECTED));
	}

	static String[] cherche(dssearch a, String texte)
	{
		// Text plus the field's action event is what pressing Enter does; the search runs before
		// resultList is read.
		a.textfield.setText(texte);
		action(a,a.textfield);
		return a.resultList.getItems();
	}

	static void mode(dssearch a, int index)
	{
		// As the tests use it: 0 all words, 1 any word, 2 exact phrase.
		a.typeofsearch.select(index);
		item(a,a.typeofsearch);
	}

	static void toutDecoche(dssearch a)
	{
		// Unchecking this box enables the product list, so searches go only to selected products.
		a.checkall.setState(false);
		item(a,a.checkall);
	}

	@Test
	public void chargeLIndexParModule() throws Exception
	{
		dssearch a=demarre(SITE);
		assertArrayEquals(new String[] {"Alpha Studio","Beta Server"},a.bookchoice.getItems());
		int beta=Arrays.asList(dssearch.ModuleToCheck).indexOf("beta");
		assertEquals("Beta Server",dssearch.TitleProduct[beta]);
		assertArrayEquals(new String[] {"admin/setup.htm","admin/users.htm","tuning/cache.htm"},dssearch.FileList[beta]);
		// MakeIndex writes each part's first document number: admin starts at 0 and tuning at 2.
		assertArrayEquals(new int[] {0,2},dssearch.PartIndexList[beta]);
		// cache.htm is document 2, so its bit is bit 2 of the first int: 1<<2, or 4.
		assertEquals(1<<2,dssearch.WordBits[beta][Arrays.asList(dssearch.WordList[beta]).indexOf("cache")][0]);

		MediaTracker suivi=new MediaTracker(a);
		suivi.addImage(a.bgImage,0);
		// Waits for the background image so paint draws it rather than an empty area.
		suivi.waitForAll();
		assertFalse(suivi.isErrorAny());
		BufferedImage ecran=new BufferedImage(640,420,BufferedImage.TYPE_INT_RGB);
		a.paint(ecran.getGraphics());
		Color fond=new Color(ecran.getRGB(600,400));
		// Sums the channel differences from (230,240,250) at a pixel near the bottom-right corner
		// and allows less than 8 in all.
		assertTrue(fond.toString(),Math.abs(fond.getRed()-230)+Math.abs(fond.getGreen()-240)+Math.abs(fond.getBlue()-250)<8);
	}

	@Test
	public void chargeLIndexConcatene() throws Exception
	{
		dssearch a=demarre(SITE,"CONCAT=CONCAT.txt");
		assertEquals("CONCAT.txt",a.CONCAT);
		Choice erreurs=(Choice)((Panel)a.w.getComponent(0)).getComponent(0);
		// The concatenated file lacks a record for alpha/reference; that module is reported once
		// and the others stay searchable, which is why "command" finds nothing.
		assertEquals("Index for module alpha/reference not found in concatenated file",erreurs.getItem(0));
		assertEquals(1,erreurs.getItemCount());
		assertArrayEquals(new String[] {"Alpha Studio - Quick start","Beta Server - Server setup"},cherche(a,"install open"));
		assertArrayEquals(new String[] {"String not found in the selected documentations ..."},cherche(a,"command"));

		a=demarre(SITE,"CONCAT=INDEXFile.txt");
		// With INDEXFile.txt as the value the applet keeps CONCAT null and reads each module's own
		// index, so the reference page is found.
		assertNull(a.CONCAT);
		assertArrayEquals(new String[] {"Alpha Studio - Command reference"},cherche(a,"command"));

		// A record cut short before its word masks is an error, not the end of the file.
		byte[] concat=Files.readAllBytes(new File(SITE,"CONCAT.txt").toPath());
		File coupe=new File("target/coupe.txt");
		// ISO-8859-1 maps each byte to one char, so the string index of the last header is its
		// byte offset; the copy ends just before the last record's word-bits section.
		Files.write(coupe.toPath(),Arrays.copyOf(concat,new String(concat,"ISO-8859-1").lastIndexOf("mkix1.1")));
		a=demarre(SITE,"CONCAT="+coupe.getAbsoluteFile().toURI().toURL());
		assertTrue(a.ERROR,a.ERROR.startsWith("java.lang.NullPointerException"));
		assertEquals(0,a.bookchoice.getItemCount());
	}

	@Test
	public void rechercheET() throws Exception
	{
		dssearch a=demarre(SITE);
		// "instal" matches "install" since words match as prefixes or parts unless whole-word mode
		// is on.
		assertArrayEquals(new String[] {"Alpha Studio - Quick start","Beta Server - Server setup"},cherche(a,"instal open"));
	}

	@Test
	public void rechercheOU() throws Exception
	{
		dssearch a=demarre(SITE);
		mode(a,1);
		assertArrayEquals(new String[] {"Alpha Studio - Command reference","Alpha Studio - The editor","Alpha Studio - Quick start","Beta Server - Server setup"},cherche(a,"project open"));
		// Words missing from a module do not stop the words after them.
		assertArrayEquals(new String[] {"Alpha Studio - The editor"},cherche(a,"zzz yyy editor"));
	}

	@Test
	public void phraseExacte() throws Exception
	{
		dssearch a=demarre(SITE);
		mode(a,2);
		// Whole-word matching does not apply to phrases, so its box is disabled.
		assertFalse(a.checkword.isEnabled());
		// The doubled space and the capitals still match the page title's text.
		assertArrayEquals(new String[] {"Alpha Studio - Quick start"},cherche(a,"Quick  Start"));
	}

	@Test
	public void motEntier() throws Exception
	{
		dssearch a=demarre(SITE);
		// Without whole-word mode "log" also matches longer words containing it, giving four hits;
		// with it only two remain.
		assertEquals(4,cherche(a,"log").length);
		a.checkword.setState(true);
		item(a,a.checkword);
		assertArrayEquals(new String[] {"Alpha Studio - Command reference","Beta Server - Cache tuning"},cherche(a,"log"));
	}

	@Test
	public void rechercheDansLesProduitsChoisis() throws Exception
	{
		dssearch a=demarre(SITE);
		toutDecoche(a);
		assertTrue(a.bookchoice.isEnabled());
		assertArrayEquals(new String[] {"No Documentation Selected ..."},cherche(a,"install"));
		// Index 1 is Beta Server, since product titles are listed sorted.
		a.bookchoice.select(1);
		assertArrayEquals(new String[] {"Beta Server - Server setup"},cherche(a,"install"));
		assertArrayEquals(new String[] {"String not found in the selected documentations ..."},cherche(a,"editor"));
	}

	@Test
	public void solutions() throws Exception
	{
		dssearch a=demarre(SITE,"SOLUTION=SOLUTION.txt");
		assertArrayEquals(new String[] {"Administration","Getting Started"},a.bookchoicesol.getItems());
		toutDecoche(a);
		assertTrue(a.bookchoicesol.isVisible());
		a.bookchoicesol.select(0);
		a.textfield.setText("install");
		// GO searches the modules of the selected solution and selects them in bookchoice, as the
		// next assertion shows.
		action(a,a.GO);
		assertArrayEquals(new String[] {"Beta Server - Server setup"},a.resultList.getItems());
		assertArrayEquals(new String[] {"Beta Server"},a.bookchoice.getSelectedItems());

		a.bookchoicesol.deselect(0);
		a.bookchoicesol.select(1);
		assertArrayEquals(new String[] {"Alpha Studio - Quick start"},cherche(a,"install"));

		Checkbox produits=null;
		// The Products box has no field of its own, so it is found by its label among the applet's
		// components.
		for (Component c : a.getComponents())
		{
			if ((c instanceof Checkbox)&&((Checkbox)c).getLabel().equals("Products")) produits=(Checkbox)c;
		}
		produits.setState(true);
		item(a,produits);
		assertTrue(a.bookchoice.isVisible());
		assertFalse(a.bookchoicesol.isVisible());
	}

	@Test
	public void ouvreUnResultat() throws Exception
	{
		dssearch a=demarre(SITE,"WINDOW_TITLE=Open in new window");
		cherche(a,"install open");
		a.resultList.select(0);
		action(a,a.resultList);
		// Opening a result runs on runner again; joining it makes sure the temporisation call is
		// printed before the check.
		a.runner.join();
		String page=new File(SITE,"alpha/guide/start.htm").getAbsoluteFile().toURI().toURL().toString();
		assertEquals(Arrays.asList(page+" DS_SEARCH"),hote.documents);
		assertTrue(sortie.toString().contains("temporisation(install, DS_SEARCH)"));

		// With checknew set the page goes to the target "new" instead of DS_SEARCH.
		a.checknew.setState(true);
		item(a,a.checknew);
		a.resultList.select(1);
		action(a,a.resultList);
		assertTrue(hote.documents.get(1).endsWith("beta/admin/setup.htm new"));
	}

	@Test
	public void vaAuMotDansLaPage() throws Exception
	{
		dssearch a=demarre(SITE);
		cherche(a,"install open");
		assertTrue(a.listinput.isVisible());
		a.resultList.select(0);
		action(a,a.resultList);
		a.runner.join();
		// FIND looks for the first query word in the opened page; picking another word in
		// listinput looks for that one.
		action(a,a.FIND);
		assertTrue(sortie.toString().contains("chercheSurPage(install, DS_SEARCH)"));
		a.listinput.select("open");
		item(a,a.listinput);
		assertTrue(sortie.toString().contains("chercheSurPage(open, DS_SEARCH)"));
	}

	@Test
	public void changeDeVue() throws Exception
	{
		dssearch a=demarre(SITE);
		action(a,a.OUTPUT);
		assertTrue(a.resultList.isVisible());
		assertFalse(a.bookchoice.isVisible());
		action(a,a.INPUT);
		assertTrue(a.bookchoice.isVisible());
		assertFalse(a.resultList.isVisible());
		action(a,a.OUTPUT);
		// Focus on the text field brings back the selection view even after OUTPUT.
		a.focusGained(new FocusEvent(a.textfield,FocusEvent.FOCUS_GAINED));
		assertTrue(a.bookchoice.isVisible());
	}

	@Test
	public void aide() throws Exception
	{
		dssearch a=demarre(SITE);
		action(a,a.help);
		String page=new File(SITE,"dssearch.htm").getAbsoluteFile().toURI().toURL().toString();
		assertEquals(Arrays.asList(page+" DS_SEARCH"),hote.documents);
	}

	@Test
	public void remiseAZero() throws Exception
	{
		dssearch a=demarre(SITE,"SOLUTION=SOLUTION.txt","RESET=Reset");
		assertEquals("Reset",a.button_reset.getLabel());
		toutDecoche(a);
		a.bookchoice.select(0);
		a.bookchoicesol.select(1);
		action(a,a.button_reset);
		assertEquals(0,a.bookchoice.getSelectedIndexes().length);
		assertEquals(0,a.bookchoicesol.getSelectedIndexes().length);
	}

	@Test
	public void commandesTapees() throws Exception
	{
		dssearch a=demarre(SITE);
		// Bracketed commands are consumed: the field is cleared and no search runs, which is why
		// resultList stays empty even after an unknown one shows the tips window.
		cherche(a,"[debug]");
		assertTrue(dssearch.debug);
		assertEquals("",a.textfield.getText());
		cherche(a,"[nodebug]");
		assertFalse(dssearch.debug);
		cherche(a,"[infos]");
		assertEquals("Search informations",a.w3.getTitle());
		assertTrue(a.w3.isVisible());
		cherche(a,"[newwindow]");
		assertTrue(a.flag_window);
		cherche(a,"[nonewwindow]");
		assertFalse(a.flag_window);
		cherche(a,"[???]");
		assertEquals("Search tips",a.w4.getTitle());
		assertEquals("",a.textfield.getText());
		assertEquals(0,a.resultList.getItemCount());
	}

	@Test
	public void listeDesMots() throws Exception
	{
		dssearch a=demarre(SITE);
		// [secret] turns on the word lists; an action on bookchoice then opens the words of the
		// selected module, and choosing one appends it to the query.
		cherche(a,"[secret]");
		assertTrue(dssearch.secret);
		toutDecoche(a);
		a.bookchoice.select(1);
		action(a,a.bookchoice);
		assertEquals("Words for module beta",a.w2.getTitle());
		assertTrue(Arrays.asList(a.listwords.getItems()).contains("catalog"));
		a.textfield.setText("install");
		a.listwords.select(Arrays.asList(a.listwords.getItems()).indexOf("server"));
		action(a,a.listwords);
		assertEquals("install server",a.textfield.getText());
	}

	@Test
	public void erreursDeChargement() throws Exception
	{
		dssearch a=demarre(SITE,"INDEXFile=missing.txt");
		assertEquals("Errors have been detected",a.w.getTitle());
		assertTrue(a.ERROR,a.ERROR.startsWith("java.io.FileNotFoundException"));
		// Calling the applet's own windowClosing for its error window disposes that window.
		a.windowClosing(new WindowEvent(a.w,WindowEvent.WINDOW_CLOSING));
		assertFalse(a.w.isDisplayable());

		a=demarre("src/test/resources/bad");
		assertEquals("Error fttoc (bad) invalid index file",a.ERROR);
		assertTrue(a.w.isVisible());
		assertEquals(0,a.bookchoice.getItemCount());
		// The bad index stops loading, so a search only ever shows the waiting message, at row 3.
		assertEquals("       Wait for the end of index loading ...",cherche(a,"install")[3]);
	}

	@Test
	public void rechercheDuranteLeChargement() throws Exception
	{
		dssearch a=cree(SITE);
		// A search made before the index loads is kept and runs once loading ends, as the result
		// list after the join shows.
		String[] attente=cherche(a,"install open");
		assertEquals("Search requested ...",attente[1]);
		assertEquals("       Wait for the end of index loading ...",attente[3]);
		a.start();
		a.runner.join();
		assertArrayEquals(new String[] {"Alpha Studio - Quick start","Beta Server - Server setup"},a.resultList.getItems());
	}

	@Test
	public void parametres() throws Exception
	{
		String site=new File(SITE).getAbsoluteFile().toURI().toURL().toString();
		// The code base points nowhere; DOCBASE alone locates the site, and VIEWDOC gives the
		// target in which results open. FONTSTYLE 1 is Font.BOLD.
		dssearch a=demarre("target/nowhere","DOCBASE="+site,"VIEWDOC=frame2","SEARCH_TITLE=Find:","RESULT_TITLE=Found:","GO_TITLE=Go!",
			"BUTTON_COLOR=200,220,255","FONTNAME=Serif","FONTSIZE=14","FONTSTYLE=1");
		a.paint(new BufferedImage(640,420,BufferedImage.TYPE_INT_RGB).getGraphics());
		assertEquals("Find:",a.SearchTitle);
		assertEquals("Found:",a.FoundIn.getText());
		assertEquals("Go!",a.GO.getLabel());
		assertEquals(new Color(200,220,255),a.INPUT.getBackground());
		assertEquals(new Font("Serif",Font.BOLD,14),a.textfield.getFont());
		cherche(a,"editor");
		a.resultList.select(0);
		action(a,a.resultList);
		assertTrue(hote.documents.get(0).endsWith("alpha/guide/editor.htm frame2"));

		a=demarre(SITE,"BUTTON_COLOR=abc");
		a.paint(new BufferedImage(640,420,BufferedImage.TYPE_INT_RGB).getGraphics());
		// An unreadable color falls back to colio and is noted in ERROR, while the index still
		// loads and searches work.
		assertEquals(a.colio,a.INPUT.getBackground());
		assertTrue(a.ERROR.endsWith("( BUTTON_COLOR definition )"));
		assertArrayEquals(new String[] {"Alpha Studio","Beta Server"},a.bookchoice.getItems());
		assertArrayEquals(new String[] {"Alpha Studio - The editor"},cherche(a,"editor"));
	}

	@Test
	public void arret() throws Exception
	{
		dssearch a=demarre(SITE);
		// Closing the host runs stop, which clears runner, then destroy and quitte.
		hote.dispatchEvent(new WindowEvent(hote,WindowEvent.WINDOW_CLOSING));
		assertNull(a.runner);
		assertTrue(hote.fini);

		// Also when a bad DOCBASE stopped init before the image was asked for.
		demarre(SITE,"DOCBASE=::bad");
		hote.dispatchEvent(new WindowEvent(hote,WindowEvent.WINDOW_CLOSING));
		assertTrue(hote.fini);
	}

	@Test
	public void decomposeEtDelCaractere() throws Exception
	{
		dssearch a=new dssearch();
		// Runs of separators, leading ones included, give no empty words.
		assertArrayEquals(new String[] {"ab","cde"},a.decompose("  ab  cde"," "));
		assertArrayEquals(new String[] {"mot"},a.decompose("mot"," "));
		assertEquals("abc",a.del_caractere("a b  c",' '));
		assertEquals("",a.del_caractere("",' '));
	}

	@Test
	public void quickSortGardeChaqueTitreAvecSonModule() throws Exception
	{
		String[] titres={"Gamma","Alpha","Beta","Alpha","Delta"};
		String[] modules={"g","a1","b","a2","d"};
		new dssearch().QuickSort(titres,modules,0,4);
		assertArrayEquals(new String[] {"Alpha","Alpha","Beta","Delta","Gamma"},titres);
		assertEquals("b",modules[2]);
		assertEquals("d",modules[3]);
		assertEquals("g",modules[4]);
		// Both titles are Alpha, so their order is open; only that each module stayed with its
		// title is checked.
		assertTrue(Arrays.asList(modules[0],modules[1]).containsAll(Arrays.asList("a1","a2")));
	}

	@Test
	public void majResultPlaceLeDocumentDansSaPartie() throws Exception
	{
		dssearch.PartIndexList=new int[][] {{0,40}};
		Documents d=new Documents(70);
		int[] masque={0,(1<<3)|(1<<13)};
		// Int 1 of the mask holds bits 3 and 13, that is documents 32+3=35 and 32+13=45; with part
		// 1 starting at 40, 35 falls in part 0 and 45 in part 1, and the index kept is the
		// absolute one.
		new dssearch().maj_result(masque,0,"",0,d);
		// The same mask a second time adds nothing, since each hit is added only when isfound
		// reports it missing.
		new dssearch().maj_result(masque,0,"",0,d);
		assertEquals(2,d.get_nbdoc());
		assertEquals(35,d.get_DocIndex(0));
		assertEquals(0,d.get_PartNumber(0));
		assertEquals(45,d.get_DocIndex(1));
		assertEquals(1,d.get_PartNumber(1));
	}

	@Test
	public void intersectionEtUnion()
	{
		Documents a=new Documents(4);
		a.ajoute(0,1,0);
		a.ajoute(0,2,0);
		a.ajoute(0,3,1);
		Documents b=new Documents(4);
		b.ajoute(0,3,1);
		b.ajoute(0,1,0);
		b.ajoute(0,2,1);
		Documents et=new Documents(4);
		et.copy(a);
		// (0,2,0) is dropped because b holds document 2 only in part 1; the survivors keep a's
		// order, documents 1 then 3.
		et.intersection(b);
		assertEquals(2,et.get_nbdoc());
		assertEquals(1,et.get_DocIndex(0));
		assertEquals(3,et.get_DocIndex(1));
		Documents ou=new Documents(4);
		ou.copy(a);
		// Only (0,2,1) is new, so it lands last, at index 3.
		ou.union(b);
		assertEquals(4,ou.get_nbdoc());
		assertEquals(2,ou.get_DocIndex(3));
		assertEquals(1,ou.get_PartNumber(3));
		assertEquals(0,ou.isfound(0,3,1));
		assertEquals(1,ou.isfound(1,3,1));
	}

	@Test
	public void phraseSurDeuxLignesPasSurTrois() throws Exception
	{
		dssearch a=demarre(SITE);
		int beta=Arrays.asList(dssearch.ModuleToCheck).indexOf("beta");
		// load_htm returns -1 when the text is absent: "cachesize" spanning two lines is found,
		// text needing three lines is not, and the same words with third argument 1 are not found.
		assertTrue(a.load_htm(1,beta,2,"cachesize")>=0);
		assertEquals(-1,a.load_htm(1,beta,2,"cachesizebeforeyoustarttheservercheck"));
		assertEquals(-1,a.load_htm(1,beta,1,"cachesize"));
	}

	@Test
	public void requeteVide() throws Exception
	{
		dssearch a=demarre(SITE);
		// Blank input yields no words and gives the not-found message rather than an error.
		assertArrayEquals(new String[] {"String not found in the selected documentations ..."},cherche(a,"   "));
	}
}
