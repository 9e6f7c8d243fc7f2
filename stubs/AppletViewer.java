/*
 * Stand-in for the browser that hosts the applet: no browser runs applets today. It is the
 * applet's stub and context, shows it in a Frame, and calls init and start.
 *
 * Usage: java --limit-modules java.se -cp target/classes AppletViewer SITE [NAME=VALUE ...]
 * SITE is the folder of the documentation site (code base and document base); each NAME=VALUE
 * is an applet parameter, its name matched without regard to case.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

public class AppletViewer
extends Frame
implements AppletStub, AppletContext
{
	dssearch	applet;
	URL		base;
	HashMap<String,String>	parametres=new HashMap<String,String>();

	public AppletViewer(String[] args) throws MalformedURLException
	{
		super("dssearch");
		base=new File(args[0]).getAbsoluteFile().toURI().toURL();
		for (int i=1;i<args.length;i++)
		{
			int egal=args[i].indexOf('=');
			parametres.put(args[i].substring(0,egal).toUpperCase(),args[i].substring(egal+1));
		}
		applet=new dssearch();
		applet.setStub(this);
		add(applet);
		setSize(640,420);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				quitte();
			}
		});
	}

	public static void main(String[] args) throws MalformedURLException
	{
		AppletViewer hote=new AppletViewer(args);
		hote.setVisible(true);
		hote.applet.init();
		hote.applet.start();
	}

	void quitte()
	{
		System.exit(0);
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return base;
	}

	public URL getCodeBase()
	{
		return base;
	}

	public String getParameter(String name)
	{
		return parametres.get(name.toUpperCase());
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
	}

	public AudioClip getAudioClip(URL url)
	{
		return null;
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
		return null;
	}

	public Enumeration<Applet> getApplets()
	{
		return null;
	}

	public void showDocument(URL url)
	{
		showDocument(url,"_self");
	}

	public void showDocument(URL url, String target)
	{
		System.out.println("showDocument "+url+" "+target);
	}

	public void showStatus(String status)
	{
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator<String> getStreamKeys()
	{
		return null;
	}
}
