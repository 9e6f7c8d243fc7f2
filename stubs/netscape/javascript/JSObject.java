/*
 * Stand-in for the browser's JavaScript: the window of the page that holds the applet. JDK 17
 * has no browser plug-in, so this answers the calls dssearch makes and no more.
 */
package netscape.javascript;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

public class JSObject
{
	Applet	applet;

	JSObject(Applet a)
	{
		applet=a;
	}

	public static JSObject getWindow(Applet a)
	{
		return new JSObject(a);
	}

	/**
	 * Answers navigator.appName and navigator.appVersion; the page assignment "n = 0;" has no
	 * value.
	 */
	public Object eval(String s)
	{
		if (s.equals("navigator.appName")) return "Netscape";
		if (s.equals("navigator.appVersion")) return "5.0 ("+System.getProperty("os.name")+")";
		return null;
	}

	/**
	 * ShowPage(page, target, words) shows the page, resolved against the document base, in the
	 * target. temporisation(word, target) and chercheSurPage(word, target) act in the shown page,
	 * which is not here: they are printed.
	 */
	public Object call(String fonction, Object[] args) throws MalformedURLException
	{
		if (fonction.equals("ShowPage"))
		{
			applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(),(String)args[0]),(String)args[1]);
		}
		else
		{
			System.out.println(fonction+"("+args[0]+", "+args[1]+")");
		}
		return null;
	}
}
