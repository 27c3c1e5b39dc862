// Stand-in for the applet's host (a browser's Java plug-in or the old appletviewer, neither of which
// runs on Java 17 here). It does the host's part and no more: it puts the applet into a window, calls
// init() and start(), and answers getCodeBase() and getImage().
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class AppletViewer implements AppletStub, AppletContext
{
	URL codeBase;

	public static void main(String[] args) throws Exception
	{
		// The folder or jar that holds Lens.class is the code base.
		new AppletViewer(new URL(Lens.class.getResource("Lens.class"), "."), new Lens());
	}

	AppletViewer(URL codeBase, Applet applet)
	{
		this.codeBase=codeBase;
		applet.setStub(this);
		Frame f=new Frame("Lens");
		f.add(applet);
		// Displayable before init, so that createImage works there; sized only after init, while
		// nothing is painted yet.
		f.addNotify();
		applet.init();
		applet.setPreferredSize(applet.getSize());
		f.pack();
		f.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		f.setVisible(true);
		applet.start();
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return codeBase;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return null;
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public AudioClip getAudioClip(URL url)
	{
		return null;
	}

	public Applet getApplet(String name)
	{
		return null;
	}

	public Enumeration<Applet> getApplets()
	{
		return Collections.emptyEnumeration();
	}

	public void showDocument(URL url)
	{
	}

	public void showDocument(URL url, String target)
	{
	}

	public void showStatus(String status)
	{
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
		return Collections.emptyIterator();
	}
}
