/*
 * Builds textured pictures in a temporary folder, opens a fresh Lens in an AppletViewer window
 * before each test and disposes that window after, and drives the applet by dispatching item,
 * adjustment and mouse events and then painting on the event thread. Tests read the lens samples
 * in pixiXY and the drawn frame in offimg. They recover which picture pixel a sample came from by
 * inverting the texture, with red giving the column and green the row.
 */
import java.awt.AWTEvent;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import static org.junit.Assert.*;

/**
 * Opens the applet in its host with textured pictures (red rises with x, green with y, blue is 30
 * times the picture's number) and drives it through its own listeners.
 */
public class LensTest
{
	@ClassRule
	public static TemporaryFolder dir=new TemporaryFolder();
	static URL base;
	Lens l;

	@BeforeClass
	public static void pictures() throws Exception
	{
		for(int i=1;i<=10;i++){
			BufferedImage b=new BufferedImage(320,260,BufferedImage.TYPE_INT_RGB);
			for(int y=0;y<260;y++)
			for(int x=0;x<320;x++) b.setRGB(x,y,(x*255/319)<<16|(y*255/259)<<8|30*i);
			// JPEG is lossy, which is why colour assertions below carry tolerances.
			if(i<=8) ImageIO.write(b,"jpg",new File(dir.getRoot(),"picture"+i+".jpg"));
			ImageIO.write(new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB),"gif",new File(dir.getRoot(),"L"+i+".gif"));
		}
		base=dir.getRoot().toURI().toURL();
	}

	@Before
	public void open() throws Exception
	{
		l=new Lens();
		new AppletViewer(base, l);
		// A null event only paints, so offimg holds a frame before any test reads it.
		send(l, null);
	}

	@After
	public void close()
	{
		((Frame)l.getParent()).dispose();
	}

	/** Delivers the event, if any, and paints, both on the event thread as AWT does. */
	void send(Component c, AWTEvent e) throws Exception
	{
		// invokeAndWait returns after the runnable ran, so state read after send already reflects
		// the event and its repaint.
		EventQueue.invokeAndWait(() ->
		{
			if(e!=null) c.dispatchEvent(e);
			l.paint(l.getGraphics());
		});
	}

	void choose(Choice c, String item) throws Exception
	{
		// A programmatic select fires no ItemEvent, so the event is built and sent by hand;
		// setValue in scroll works the same way.
		c.select(item);
		send(c, new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	void scroll(Scrollbar s, int v) throws Exception
	{
		s.setValue(v);
		send(s, new AdjustmentEvent(s, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, v));
	}

	void mouse(int id, int mask, int button, int x, int y) throws Exception
	{
		send(l, new MouseEvent(l, id, 0, mask, x, y, 1, false, button));
	}

	/** The picture's column that a pixel was taken from, read off its red. */
	static int col(int rgb)
	{
		// Red 127 gives 127*319/255 = 158.9, rounded to 159, within one column of the x=160 that
		// produced it.
		return Math.round(((rgb>>16)&255)*319/255f);
	}

	/** The picture's row that a pixel was taken from, read off its green. */
	static int row(int rgb)
	{
		return Math.round(((rgb>>8)&255)*259/255f);
	}

	/** How many picture columns the samples of the lens's middle row span, from a to b. */
	int span(int a, int b)
	{
		// These starting values lie outside every column the texture can give, so the first sample
		// replaces both.
		int min=999, max=-999;
		for(int i=a;i<b;i++){
			min=Math.min(min, col(l.pixiXY[i][75]));
			max=Math.max(max, col(l.pixiXY[i][75]));
		}
		return max-min;
	}

	/** A pixel of the frame last drawn, read on the event thread, where paints may still be queued. */
	int shown(int x, int y) throws Exception
	{
		int[] c=new int[1];
		// Reading inside invokeAndWait orders the read after repaints already on the queue.
		EventQueue.invokeAndWait(() -> c[0]=((BufferedImage)l.offimg).getRGB(x, y));
		return c[0];
	}

	@Test
	public void start() throws Exception
	{
		// Outside the lens the frame equals the source pixel; 50 samples spanning under 50 columns
		// means the default lens magnifies.
		assertEquals(l.pixXY[10][10], shown(10, 10));
		int s=span(50, 100);
		assertTrue("span "+s, s<50);
	}

	@Test
	public void missingPicture() throws Exception
	{
		close();
		l=new Lens();
		// This folder holds no pictures, so the test passes as long as init and painting throw
		// nothing.
		new AppletViewer(new URL(base, "none/"), l);
		send(l, null);
	}

	@Test
	public void background() throws Exception
	{
		choose(l.pic, "Picture 3");
		assertEquals(90, shown(10, 10)&255, 12);
		assertEquals(90, l.pixiXY[75][75]&255, 12);
	}

	@Test
	public void lens() throws Exception
	{
		choose(l.lens, "Concave 1");
		// A span wider than the 150 samples means the concave lens shrinks the picture.
		int s=span(0, 150);
		assertTrue("span "+s, s>150);

		choose(l.lens, "Convex 3");
		assertEquals(0xffffffff, shown(85, 60));
		for(int j=0;j<150;j++)
		for(int i=0;i<150;i++) assertEquals(60+j, row(l.pixiXY[i][j]), 4);

		choose(l.lens, "Prismatic 1");
		int dx=0;
		// The average horizontal offset over the right third must exceed 3 columns.
		for(int i=100;i<150;i++) dx+=col(l.pixiXY[i][75])-(85+i);
		assertTrue("shift "+dx/50, dx/50>3);
	}

	/** Scrolling to v sets the label to text and magnifies less: the central samples span more. */
	void magnifiesLess(Scrollbar s, int v, Label lab, String text) throws Exception
	{
		int w=span(50, 100);
		scroll(s, v);
		assertEquals(text, lab.getText());
		assertTrue(span(50, 100)>w);
	}

	@Test
	public void refractionIndex() throws Exception
	{
		magnifiesLess(l.refractionIndexScrollbar, 150, l.lab1, "n=1.5");
	}

	@Test
	public void thickness() throws Exception
	{
		magnifiesLess(l.thicknessScrollbar, 30, l.lab2, "h/R = 0.3");
	}

	@Test
	public void drag() throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 160, 135);
		mouse(MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON, 200, 155);
		mouse(MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1, 200, 155);
		assertEquals(125, l.squareX);
		assertEquals(80, l.squareY);
		assertEquals(0xffffffff, shown(200, 80));

		// The press at x=20 lies left of the moved square, which spans x 125..274, so the drag
		// leaves it in place.
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 20, 135);
		mouse(MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON, 60, 155);
		assertEquals(125, l.squareX);
		assertEquals(80, l.squareY);
	}

	@Test
	public void rightButton() throws Exception
	{
		// Point (125,135) is inside the lens; holding the right button shows the unbent picture
		// there.
		assertNotEquals(l.pixXY[125][135], shown(125, 135));
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, 10, 10);
		assertEquals(l.pixXY[125][135], shown(125, 135));
		mouse(MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON3, 10, 10);
		assertNotEquals(l.pixXY[125][135], shown(125, 135));
	}

	@Test
	public void surfaces() throws Exception
	{
		assertEquals(45.0, l.calculateZ(75, 75), 1e-9);
		assertEquals(0.0, l.calculateZ(0, 75), 1e-9);
		choose(l.lens, "Concave 1");
		assertEquals(0.0, l.calculateZ(75, 75), 1e-9);
		assertEquals(45.0, l.calculateZ(75, 0), 1e-9);
		choose(l.lens, "Prismatic 1");
		assertEquals(30.0, l.calculateZ(100, 20), 1e-9);
	}

	@Test
	public void noRefractedRay() throws Exception
	{
		choose(l.lens, "Convex 2");
		// Raising n to 2.5 turns this off-centre sample into the grey 0xff444444 while the centre
		// and corner keep picture colours.
		assertNotEquals(0xff444444, l.pixiXY[36][75]);
		scroll(l.refractionIndexScrollbar, 250);
		assertEquals(0xff444444, l.pixiXY[36][75]);
		assertNotEquals(0xff444444, l.pixiXY[75][75]);
		assertNotEquals(0xff444444, l.pixiXY[0][0]);
	}

	@Test
	public void outsideThePicture() throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 160, 135);
		// Dragging the centre from 160 to 310 puts squareX at 235, so the rightmost samples fall
		// past the picture's 320 columns.
		mouse(MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON, 310, 135);
		assertEquals(0xff7722cc, l.pixiXY[149][75]);
		assertNotEquals(0xff7722cc, l.pixiXY[10][75]);
	}
}
