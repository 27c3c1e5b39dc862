/*
 * Simulates looking at a picture through a movable lens: a 150-pixel frame over one of eight
 * background images shows that image bent by a lens whose shape, index and thickness the user
 * picks. init loads every image, lays out the controls and grabs the chosen picture's pixels into
 * pixXY. magnify then finds a surface normal for each 2x2 cell of the frame from calculateZ
 * heights and shifts the lookup into pixXY by Snell's law. Choice, scrollbar and mouse handlers
 * only update shared fields and call repaint, and paint rebuilds the lens view and composes
 * everything in an offscreen buffer.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class Lens extends Applet implements MouseMotionListener, MouseListener, ItemListener, AdjustmentListener
{
	Graphics offg;
	Image offimg;
	Image[] picture;
	Image magnifiedpicture;
	Image[] lensImage;

	int width;
	int height;
	int squareX=85, squareY=60;
	int ix, iy;
	int ixx, iyy;
	int selectPic=1, selectLens=1;

	int[] pix, pixi;
	int[][] pixXY, pixiXY;

	boolean frameMove=false;
	boolean showMagnify=true;
	boolean circleLens=true;

	MediaTracker mt;
	GridBagLayout GB;
	GridBagConstraints GBC;

	Choice pic;
	Choice lens;
	Label lab1, lab2, lab3, lab4, lab5;
	Scrollbar refractionIndexScrollbar, thicknessScrollbar;

	double n, N, h;

	public void init()
	{
		setBackground(Color.white);
		setBounds(0,0,320,410);

		pic=new Choice();
		pic.addItem("Picture 1");
		pic.addItem("Picture 2");
		pic.addItem("Picture 3");
		pic.addItem("Picture 4");
		pic.addItem("Picture 5");
		pic.addItem("Picture 6");
		pic.addItem("Picture 7");
		pic.addItem("Picture 8");

		lens=new Choice();
		lens.addItem("Convex 1");
		lens.addItem("Convex 2");
		lens.addItem("Convex 3");
		lens.addItem("Convex 4");
		lens.addItem("Concave 1");
		lens.addItem("Concave 2");
		lens.addItem("Concave 3");
		lens.addItem("Concave 4");
		lens.addItem("Prismatic 1");
		lens.addItem("Prismatic 2");

		// With a visible amount of 1, the maximum of 251 gives values 100..250, so n runs from
		// 1.00 to 2.50; thickness likewise runs 30..60 and is shown as h/R 0.30..0.60.
		refractionIndexScrollbar=new Scrollbar(Scrollbar.HORIZONTAL, 200, 1, 100, 251);
		thicknessScrollbar=new Scrollbar(Scrollbar.HORIZONTAL, 60, 1, 30, 61);
		n=refractionIndexScrollbar.getValue()/100.0;
		h=thicknessScrollbar.getValue();
		N=1.0/n;

		lab1=new Label("n = "+String.valueOf(n), Label.RIGHT);
		lab2=new Label("h/R = "+String.valueOf(h/100.0), Label.RIGHT);
		lab3=new Label("Background", Label.RIGHT);
		lab4=new Label("Lens", Label.RIGHT);
		lab5=new Label("Applet by J.Doe", Label.RIGHT);

		setLayout(new BorderLayout());
		Panel p1=new Panel();
		add(p1, "South");

		GBC=new GridBagConstraints();
		GB=new GridBagLayout();
		p1.setLayout(GB);
		GBC.fill=GridBagConstraints.HORIZONTAL;

		GBC.gridx=0;
		GBC.gridy=0;
		GB.setConstraints(lab1, GBC);
		p1.add(lab1);

		GBC.gridy=1;
		GB.setConstraints(lab2, GBC);
                p1.add(lab2);

		GBC.gridy=2;
		GB.setConstraints(lab4, GBC);
                p1.add(lab4);

		GBC.gridy=3;
		GB.setConstraints(lab3, GBC);
                p1.add(lab3);

		GBC.gridx=1;
		GBC.gridy=0;
		GB.setConstraints(refractionIndexScrollbar, GBC);
		p1.add(refractionIndexScrollbar);

		GBC.gridy=1;
		GB.setConstraints(thicknessScrollbar, GBC);
		p1.add(thicknessScrollbar);

		GBC.gridy=2;
		GB.setConstraints(lens, GBC);
		p1.add(lens);

		GBC.gridy=3;
		GB.setConstraints(pic, GBC);
                p1.add(pic);

		GBC.gridwidth=2;
		GBC.gridx=0;
                GBC.gridy=4;
                GB.setConstraints(lab5, GBC);
                p1.add(lab5);


		mt=new MediaTracker(this);
		// Index 0 stays unused so that picture[selectPic] matches the 1-based choice, while
		// lensImage is 0-based and is read as selectLens-1.
		picture=new Image[9];
		lensImage=new Image[10];

		for(int i=1;i<=8;i++){
			picture[i]=getImage(getCodeBase(),"picture"+i+".jpg");
			mt.addImage(picture[i],i);
		}

		for(int i=1;i<=10;i++){
			lensImage[i-1]=getImage(getCodeBase(),"L"+i+".gif");
			mt.addImage(lensImage[i-1],i+7);
		}

		// IDs 1..8 are the pictures and 8..17 the lens images. Any load error returns before the
		// buffer and listeners are set up, and paint then draws nothing.
		for(int i=1;i<=17;i++){
			try{ mt.waitForID(i); } catch(InterruptedException e){}
			if(mt.isErrorID(i)){ return; }
		}

		offimg=createImage(this.getSize().width, this.getSize().height);
		offg=offimg.getGraphics();

		addMouseListener(this);
		addMouseMotionListener(this);
		pic.addItemListener(this);
		lens.addItemListener(this);
		refractionIndexScrollbar.addAdjustmentListener(this);
		thicknessScrollbar.addAdjustmentListener(this);

		// These are allocated once at the frame's fixed 150x150 size, and every call to magnify
		// overwrites each of their entries.
		pixi=new int[150*150];
		pixiXY=new int[150][150];

		originalPixels();
	}

	void originalPixels()
	{
		// The MediaTracker wait in init has already loaded the images, so these sizes are real;
		// pixXY holds the same pixels as pix, indexed [x][y] for magnify to sample.
		width=picture[selectPic].getWidth(this);
		height=picture[selectPic].getHeight(this);

		pix=new int[width*height];
		pixXY=new int[width][height];

		PixelGrabber pg1=new PixelGrabber(picture[selectPic], 0, 0, width, height, pix, 0, width);

		try{ pg1.grabPixels(); } catch(InterruptedException e){}

		for(int y=0; y<height; y++)
		for(int x=0; x<width; x++){
			pixXY[x][y]=pix[width*y+x];
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent ae)
	{
		if(ae.getSource()==refractionIndexScrollbar){
			n=refractionIndexScrollbar.getValue()/100.0;
			N=1.0/n;
			lab1.setText("n="+String.valueOf(n));
		}else if(ae.getSource()==thicknessScrollbar){
			h=thicknessScrollbar.getValue();
			lab2.setText("h/R = "+String.valueOf(h/100.0));
		}
		repaint();
	}

	/**
	 * Both lists are read again on any change, so picking a lens also grabs the current picture's
	 * pixels again.
	 */
	public void itemStateChanged(ItemEvent ie)
	{
		if(pic.getSelectedItem()=="Picture 1") selectPic=1;
		else if(pic.getSelectedItem()=="Picture 2")  selectPic=2;
		else if(pic.getSelectedItem()=="Picture 3")  selectPic=3;
		else if(pic.getSelectedItem()=="Picture 4")  selectPic=4;
		else if(pic.getSelectedItem()=="Picture 5")  selectPic=5;
		else if(pic.getSelectedItem()=="Picture 6")  selectPic=6;
		else if(pic.getSelectedItem()=="Picture 7")  selectPic=7;
		else if(pic.getSelectedItem()=="Picture 8")  selectPic=8;
		originalPixels();

		// Lenses 1, 2, 5 and 6 use a round frame with radial clipping; the rest use a square
		// frame.
		if(lens.getSelectedItem()=="Convex 1"){ selectLens=1; circleLens=true; }
		else if(lens.getSelectedItem()=="Convex 2"){ selectLens=2; circleLens=true; }
		else if(lens.getSelectedItem()=="Convex 3"){ selectLens=3; circleLens=false; }
		else if(lens.getSelectedItem()=="Convex 4"){ selectLens=4; circleLens=false; }
		else if(lens.getSelectedItem()=="Concave 1"){ selectLens=5; circleLens=true; }
		else if(lens.getSelectedItem()=="Concave 2"){ selectLens=6; circleLens=true; }
		else if(lens.getSelectedItem()=="Concave 3"){ selectLens=7; circleLens=false; }
		else if(lens.getSelectedItem()=="Concave 4"){ selectLens=8; circleLens=false; }
		else if(lens.getSelectedItem()=="Prismatic 1"){ selectLens=9; circleLens=false; }
		else if(lens.getSelectedItem()=="Prismatic 2"){ selectLens=10; circleLens=false; }
		repaint();
	}

	/**
	 * Returns the lens height at (x,y) in frame coordinates, with the centre at (75,75) and a rim
	 * half-width of 75 (5625 = 75*75). z is the radius of a sphere with sagitta t over that
	 * half-width, so z*z-5625 = (z-t)*(z-t). With h=60, t=45 and z=85, the first form gives 45 at
	 * the centre and 45-85+40=0 at the rim, and the second gives 0 and 45. Lenses 3, 4, 7 and 8
	 * measure only the x distance, which makes a cylinder. Lenses 9 and 10 give a plane rising
	 * from 0 at x=0 to t at x=150.
	 */
	double calculateZ(double x, double y)
	{
		double z=0.0, r2=0.0;
		double t=0.75*h;
		if(circleLens) r2=(x-75.0)*(x-75.0)+(y-75.0)*(y-75.0);
		if(selectLens==3||selectLens==4||selectLens==7||selectLens==8) r2=(x-75.0)*(x-75.0);
		if(selectLens<=8) z=(5625.0+t*t)/2.0/t ;

		if(selectLens==1||selectLens==3||selectLens==6||selectLens==8)
			return t-z+Math.sqrt(z*z-r2);
		else if(selectLens==2||selectLens==4||selectLens==5||selectLens==7)
			return z-Math.sqrt(z*z-r2);
		else return t*x/150.0;
	}

	void magnify()
	{
		int inout, x, y;
		double r2, r1, rr, slope=0.0, x0, y0, x1, y1, x2, y2, x3, y3, z0, z1, z2, z3, fx, fy, fz, k;

		double NP;
		// Lenses 1, 3, 5, 7 and 9 refract with n, and the others with its inverse N.
		if(selectLens==1||selectLens==3||selectLens==5||selectLens==7||selectLens==9) NP=n;
		else NP=N;

		for(int jj=0;jj<75;jj++)
		for(int ii=0;ii<75;ii++){
			inout=0;
			x0=2*ii; y0=2*jj; z0=calculateZ(x0, y0);
			x1=2*(ii+1); y1=2*jj; z1=calculateZ(x1, y1);
			x2=2*ii; y2=2*(jj+1); z2=calculateZ(x2, y2);
			x3=2*(ii+1); y3=2*(jj+1); z3=calculateZ(x3, y3);
			// (fx,fy,fz) is the cross product of the cell's two diagonals, a normal to the surface
			// patch; a flat cell gives (0,0,8).
			fx=-(z0-z3)*(y1-y2)+(y0-y3)*(z1-z2);
			fy=-(x0-x3)*(z1-z2)+(z0-z3)*(x1-x2);
			fz=-(y0-y3)*(x1-x2)+(x0-x3)*(y1-y2);

			// k is the squared cosine of the normal's tilt θ from the z axis. Then r2 = tan θ and
			// r1 = tan φ, where sin φ = sin θ / NP. When NP*NP minus sin²θ is not positive, no
			// refracted ray exists and the cell gets inout=1.
			k=fz*fz/(fx*fx+fy*fy+fz*fz);
			if(NP*NP-1.0+k>0.0){
                               r1=Math.sqrt((1.0-k)/(NP*NP-1.0+k));
                               r2=Math.sqrt((1.0-k)/k);
                               // slope is tan(θ-φ) by the tangent difference formula, divided by
                               // the length of (fx,fy) so that fx and fy act as a unit direction.
                               // A flat cell keeps slope from the previous cell, but its zero fx
                               // and fy cancel it.
                               if(fx!=0.0||fy!=0.0) slope=(r2-r1)/(1.0+r2*r1)/Math.sqrt(fx*fx+fy*fy);
                        }
			else inout=1;

			for(int j=0;j<2;j++)
			for(int i=0;i<2;i++){
				x2=2*ii+i; y2=2*jj+j;
				// rr is positive inside the round frame's circle.
				rr=5625.0-((75.0-x2)*(75.0-x2)+(75.0-y2)*(75.0-y2));
				x=squareX; y=squareY;
				// For a refracted lookup, the sample moves back along the normal's horizontal
				// direction by height times tan(θ-φ); the frame offset is then added because the
				// picture is drawn at the origin.
				if(inout==0 && ((circleLens && rr>0.0) || !circleLens)){
					z2=calculateZ(x2, y2);
					x=(int)(squareX-slope*z2*fx+x2);
					y=(int)(squareY-slope*z2*fy+y2);
				}
				else if(inout==0 || (rr<0.0 && circleLens)){
					x=(int)(squareX+x2);
					y=(int)(squareY+y2);
				}

				// Cells with no refracted ray get one fixed colour, and lookups that land off the
				// picture get another.
				if( inout!=0 && ((rr>=0.0 && circleLens) || !circleLens)){
					pixiXY[2*ii+i][2*jj+j]=0xff444444;
				}
				else{
					if( x>0 && x<width && y>0 && y<height) pixiXY[2*ii+i][2*jj+j]=pixXY[x][y];
					else pixiXY[2*ii+i][2*jj+j]=0xff7722cc;
				}
			}
		}

		// Transposes into the row-major layout that MemoryImageSource reads, with a scan width of
		// 150.
		for(int j=0;j<150;j++)
		for(int i=0;i<150;i++){
			pixi[150*j+i]=pixiXY[i][j];
		}

		magnifiedpicture=createImage(new MemoryImageSource(150,150,pixi,0,150));
	}

	public void mousePressed(MouseEvent e)
	{
		// Only a press strictly inside the frame starts a drag; saving the frame and pointer
		// positions lets mouseDragged move the frame by the pointer's offset.
		if(e.getX()>squareX && e.getX()<squareX+150 && e.getY()>squareY && e.getY()<squareY+150){
			frameMove=true;
			ixx=e.getX();
			iyy=e.getY();
			ix=squareX;
			iy=squareY;
		}

		// Modifiers exactly equal to the right-button mask hide the lens view until mouseReleased,
		// which shows the plain picture under the frame.
		if(e.getModifiers()==MouseEvent.BUTTON3_MASK) showMagnify=false;
		repaint();
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
		frameMove=false;
		showMagnify=true;
		repaint();
	}

	public void mouseDragged(MouseEvent e)
	{
		if(frameMove){
			// For example, a frame at (85,60) pressed at (100,100) and dragged to (110,90) moves
			// to (95,50).
			squareX=ix+e.getX()-ixx;
			squareY=iy+e.getY()-iyy;
			repaint();
		}
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	public void paint(Graphics g)    //paint is called by update
	{
		// offg is null when init stopped on a load error. While showMagnify is set, the refraction
		// is recomputed on every repaint, including each drag step.
		if(offg==null) return;
		if(showMagnify) magnify();

		offg.setColor(getBackground());
		offg.fillRect(0,0,this.getSize().width,this.getSize().height);

		offg.drawImage(picture[selectPic], 0, 0, this);

		if(showMagnify)
			offg.drawImage(magnifiedpicture, squareX, squareY, this);

		offg.setColor(Color.white);

	 	if(circleLens) offg.drawOval(squareX, squareY, 150, 150);
		else offg.drawRect(squareX, squareY, 150, 150);

		offg.drawImage(lensImage[selectLens-1], 3, 265, this);

		g.drawImage(offimg,0,0,this);
   	}

	/**
	 * AWT's default update clears the component before painting; calling paint directly skips that
	 * clearing, and paint covers the whole area from its own buffer.
	 */
	public void update(Graphics g)
	{
		paint (g);
	}
}
