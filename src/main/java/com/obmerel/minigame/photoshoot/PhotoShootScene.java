/*
 * Runs a timed photo mini-game: walkers cross up to four lanes, and the player pans a camera
 * rectangle and fires to capture it. checkShot scores the picture by whether the target's posed
 * head is inside the frame and not covered by a figure in a lane in front. The round number in
 * mode indexes every per-round table: mode 2 adds a light fade cycle, mode 3 a spotlight toggle,
 * and mode 4 replaces the walking target with a jump grid over a fixed crowd. tick drives
 * spawning, posing and grid jumps, while phase runs through aim (0), shutter (1) and review (2)
 * until updateCountdown returns it to aim.
 */
package com.obmerel.minigame.photoshoot;

import com.al.bpgamedev.util.ResourceReader;
import com.al.startv.ListPopup;
import com.al.startv.MainCanvas;
import com.al.startv.minigame.MiniGameScreen;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PhotoShootScene extends MiniGameScreen {
	
	/**
	 * Entries are sprite frames of the four-frame walk sheet and also columns of bodyOffsets; the
	 * pose shows frame 1 and then holds frame 3.
	 */
	private final byte walkAnim[] = {0, 1, 2, 1};
	private final byte poseAnim[] = {1, 3, 3, 3};
	/**
	 * updateFlash uses only the length, which makes the shutter phase last eight ticks.
	 */
	private final int flashLen[] = {0, 1, 2, 2, 2, 1, 0};
	/**
	 * Durations, in render calls, of the light phases: even entries are lit and odd entries are
	 * dark.
	 */
	private final int fadeCycle[] = {50, 50, 1, 4, 1, 3, 1, 1};
	
	private String soundNames[] = {"/shutter_once.wav", "/BTC_background_1.mid", "/BTC_background_2.mid", "/BTC_background_3.mid"};
	
	private Image backgrounds[] = new Image[2];
	private Sprite jumpSprite;
	private Image filmImage;
	private Sprite spotLight;
	private Image cameraImage;
	private Image shadow;
	private Sprite headSprites[][] = new Sprite[2][];
	private Sprite walkSprites[];
	private int offset[] = new int[2];
	private String caption; 
	
	/**
	 * Round lengths in milliseconds, e.g. 120000 for 120 s; prepareGame shows them divided by
	 * 1000.
	 */
	private int times[] = {120000, 200000, 200000, 150000, 150000};
	private int walkFrame = 4, frameCount = 5;
	/**
	 * For each sprite set (lane/2, with row 2 also used for the grid jumper) and facing (0 right,
	 * 1 left), the x offset of the front head from the body sprite's left edge; footOffsets does
	 * the same for the side head.
	 */
	private int headOffsets[][] = {
			{9, 4},
			{11, 4},
			{12, 7},
	};
	private int footOffsets[][] = {
			{9, 10},
			{11, 9},
			{12, 12},
	};
	/**
	 * y offset of the head from the sprite top, one column per walk frame value 0-3.
	 */
	private int bodyOffsets[][] = {
			{-28, -30, -28, -32},
			{-28, -30, -28, -36},
			{-35, -37, -35, -41},
	};

	private int jumpHeadOffset[] = {13, -22};

	private int spotMode;
	/**
	 * Per-round tables indexed by mode: walker cap, poses allowed per pass, pose length in ticks,
	 * and ticks between pose rolls.
	 */
	private int[] maxActors = {2, 4, 2, 3, 2}; 
	private int maxPoses[] = {2, 4, 3, 4, 2};
	private int poseCount = 0;
	private int poseLength[] = {30, 15, 80, 40, 30};
	private int poseInterval[] = {30, 30, 30, 45, 30};
	/**
	 * 200 for a clean shot of the target, 100 when a bystander's head is also in the frame.
	 */
	private int scoreValues[] = {200, 100};
	private int targetScore[] = {1500, 1800, 1800, 1500, 2000};
	private int totalScore;
	private int photosLimit = 20;
	private int curPhotosLeft;
	/**
	 * Ticks between spawn attempts for each round.
	 */
	private int spawnRate[] = {50, 20, 20, 20, 20};
	
	/**
	 * Review steps indexed by flashStep: 0 wide mask, 1 framed photo, 2 blackout.
	 */
	private final int flashSeq[] =  {0, 1, 2, 1};
	/**
	 * Walker speed in pixels per tick, indexed by mode and then by lane.
	 */
	private int laneSpeeds[][] = {
		{2, 4, 3, 3, 4, 2},
		{2, 4, 3, 3, 4, 2},
		{2, 4, 3, 3, 4, 2},
		{2, 4, 3, 3, 4, 2},
		{2, 4, 3, 3, 4, 2},
	}; 

	/**
	 * The actor whose pose is scored: a walker on lane 0 in modes 0-3, and a grid jumper or null
	 * in mode 4.
	 */
	private Actor focus;
	//0 aiming, 1 shutter, 2 photo review, 5 caption popup
	private byte phase = 0;
	private int cameraPos[] = new int[4]; //x, y, width, height
	private int panStep = 8;
	private int countdownLength = 30;
	/**
	 * sideLeft marks the target and sideRight marks bystanders; darkened is 1 while the mode-2
	 * lights are off.
	 */
	private byte darkened = 0,  sideLeft = 0, sideRight = 1;
	private int laneFrames[][];
	/**
	 * Per-tick y changes of a grid jump: five 9-pixel rises, three still ticks, then a descent
	 * that adds up to 45, so the jumper lands where it started.
	 */
	private int[] distances = {-9, -9, -9, -9, -9, 0, 0, 0, 1, 1, 1, 2, 2, 3, 4, 4, 6, 6, 7, 8};
	/**
	 * One vector of walkers per lane; the focus actor is kept outside them.
	 */
	private Vector laneActors[] = new Vector[4];
	/**
	 * Feet y of each lane; set 0 is for modes 0-3 and set 1 for mode 4. Lane order is also depth
	 * order, with higher lanes drawn in front.
	 */
	private int laneY[][] = {{175, 180, 210, 215}, {200, 210, 220, 230}};
	/**
	 * 2x3 grid of jumpers, built only in mode 4.
	 */
	private Actor currPattern[][];
	/**
	 * Target pacing bounds as x min, y min, x max, y max; bounce reads only the two x values.
	 */
	private int walkBounds[] = new int[4];
	/**
	 * Ring of the last four scored photos, indexed by snapshotCount mod 4.
	 */
	private Image snapshots[] = new Image[4];
	private Image lastShot;
	/**
	 * -1 when idle; updateFlash counts it up through the shutter phase.
	 */
	private int shutterStep = -1;
	private int tick = 0;
	/**
	 * Set after each review so that actors stand until a new pose starts.
	 */
	private boolean posesPaused = false;
	private int laneSet = 0, mode, snapshotCount = 0, activeCount = 0, lastScore = 0, timer = 0, flashStep = -1, filmPos[] = {114, 22};
	/**
	 * Which front-head sheet the grid jumpers use.
	 */
	int jumperCharacter = 1;
	Image snapshot;
	
	public PhotoShootScene(int round, int practiceMode) {
		super("PhotoShoot" + System.currentTimeMillis(), 5);
		mode = round;
		setRound(round);
		setPracticeMode(practiceMode);
	}

	/**
	 * resetRoundState must come last, because it reads the sizes of cameraImage and
	 * backgrounds[0]. Walk sheets are cut into four frames, front-head sheets into 3x2 faces and
	 * side-head sheets into two frames. A failed image load is only printed, and every asset after
	 * it stays null.
	 */
	protected final void loadAssets() {
		super.loadAssets();
		
		try {
			setProgress(0);
			backgrounds[0] =  Image.createImage("/bg.jpg");
			backgrounds[1] =  Image.createImage("/bg_dark.jpg");
			setProgress(30);
			walkSprites = new Sprite[2];
			shadow = Image.createImage("/shadow.png");
			for (int i = 0; i < walkSprites.length; i++) {
				Image walk = Image.createImage("/walk_" + i + ".png");
				walkSprites[i] = new Sprite(walk, walk.getWidth() / 4, walk.getHeight());
			}
			setProgress(50);
			for (int i = 0; i < headSprites.length; i++) {
				headSprites[i] = new Sprite[2];
			}
			Image headA = Image.createImage("/head_a.png");
			headSprites[1][0] = new Sprite(headA, headA.getWidth() / 3, headA.getHeight() / 2);
			Image headB = Image.createImage("/head_b.png");
			headSprites[1][1] = new Sprite(headB, headB.getWidth() / 3, headB.getHeight() / 2);
			Image side0 = Image.createImage("/side_0.png");
			headSprites[0][0] = new Sprite(side0, side0.getWidth() / 2, side0.getHeight());
			Image side1 = Image.createImage("/side_1.png");
			headSprites[0][1] = new Sprite(side1, side1.getWidth() / 2, side1.getHeight());
			setProgress(80);
			Image.createImage("/popup.png");
			Image light = Image.createImage("/spot_light.png");
			spotLight = new Sprite(light, light.getWidth(), light.getHeight());
			Image jump = Image.createImage("/jump.png");
			jumpSprite = new Sprite(jump, jump.getWidth(), jump.getHeight());
			cameraImage = Image.createImage("/camera.png");
			filmImage = Image.createImage("/film.png");
			resetRoundState();
			setProgress(100);
		} catch (IOException iox) {iox.printStackTrace();}
	}
	
	public final void release() {
		super.release();
		backgrounds[0] = null;
		backgrounds[1] = null;
		backgrounds = null;
		focus = null;
		phase = 0;
		walkSprites = null;
		shadow = null;
		for (int i = 0; i < snapshots.length; i++) {
			snapshots[i] = null;
		}
		snapshots = null;
		snapshot = null;
		lastShot = null;
		for (int i = 0; i < laneActors.length; i++) {
			laneActors[i].removeAllElements();
			laneActors[i] = null;
		}
		laneActors = null;
		jumpSprite = null;
		// currPattern exists only in mode 4.
		if (mode == 4) {
			for (int i = 0; i < currPattern.length; i++) {
				for (int j = 0; j < currPattern[i].length; j++) {
					currPattern[i][j] = null;
				}
				currPattern[i] = null;
			}
			currPattern = null;
		}
		spotLight = null;
		clearResources();
		for (int i = 0; i < headSprites.length; i++) {
			for (int j = 0; j < headSprites[i].length; j++) {
				headSprites[i][j] = null;
			}
			headSprites[i] = null;
		}
		headSprites = null;
		cameraImage = null;
		filmImage = null;
		System.gc();
	}
	
	/**
	 * Resets all per-round state; called on load and by resetRoundInputs, so every counter the round
	 * uses must be cleared here.
	 */
	private void resetRoundState() {
		totalScore = 0;
		snapshotCount = 0;
		spotMode = mode == 3 ? 1 : 0;
		darkened = 0;
		phase = 0;
		timer = 0;
		poseCount = 0;
		activeCount = 0;
		posesPaused = false;
		isPaused = false;
		resetRound();
		loadSound(soundNames[0]);
		startTimer(times[mode]);
		laneSet = mode == 4 ? 1 : 0;
		// The camera starts centred, and the bounds reach 40 pixels past each edge, so the target
		// walks fully out of view before turning back.
		walkBounds[0] = -40;
		walkBounds[1] = laneY[laneSet][0];
		walkBounds[2] = bgWidth() + 40;
		walkBounds[3] = laneY[laneSet][laneY.length - 1];
		offset[0] = 0;
		offset[1] = bgHeight() - backgrounds[0].getHeight();
		// Round 1 gets 25 photos instead of 20.
		curPhotosLeft = mode == 1 ? photosLimit + 5 : photosLimit;
		cameraPos[2] = cameraImage.getWidth();
		cameraPos[3] = cameraImage.getHeight();
		cameraPos[0] = (bgWidth() - cameraPos[2]) / 2;
		cameraPos[1] = (bgHeight() - cameraPos[3]) / 2;
		for (int i = 0; i < laneActors.length; i++) {
			laneActors[i] = new Vector();
		}
		focus = null;
		// Mode 4 has no walking target; focus stays null until updateGrid launches one.
		if (mode == 4) {
			pickCrowdFaces();
			buildJumpGrid();
			return;
		}
		spawnFocusActor(0, bgWidth() / 2, laneY[laneSet][0]);
	}
	
	/**
	 * Gives each of the four crowd slots in every lane a random face other than the target face
	 * mode: a draw equal to mode moves to the next face, so mode 4 drawing 4 gets 0.
	 */
	private void pickCrowdFaces() {
		
		laneFrames = new int[laneY[laneSet].length][4];
		for (int lane=0; lane<laneFrames.length; lane++) {
			for (int pos=0; pos<laneFrames[lane].length; pos++) {
				int f = Math.abs(random.nextInt())%frameCount;
				laneFrames[lane][pos] = f==mode?(f+1)%5:f;
			}
		}		
	}
	
	/**
	 * Two rows of three jumpers, row 0 on lane 1 and row 1 on lane 2, placed at x 0, 50 and 100,
	 * all starting in waiting state 4.
	 */
	private void buildJumpGrid() {
		currPattern = new Actor[2][3];
		for (int i = 0; i < currPattern.length; i++) {
			for (int j = 0; j < currPattern[i].length; j++) {
				int r = i==0?1:2;
				Actor a = new Actor(this, r, 50*j, laneY[laneSet][r], sideRight);
				a.setHitBox(jumpSprite.getWidth(), jumpSprite.getHeight());
				a.setState((byte) 4);
				currPattern[i][j] = a;
			}
		}		
	}
	
	
	/**
	 * The target starts on lane 0, heading right and marked with sideLeft; its y comes from the
	 * lane table.
	 */
	private void spawnFocusActor(int lane, int startX, int actorY) {
		
		Actor playerFocus = new Actor(this, lane, startX, laneY[laneSet][lane], sideLeft);
		playerFocus.setHitBox(walkSprites[0].getWidth(), walkSprites[0].getHeight());
		playerFocus.setDirection(1);
		playerFocus.animate(Actor.ANIM_STANDING, walkAnim, 3, true);
		
		this.focus = playerFocus;
	}
	
	/**
	 * Moves the camera by speed pixels along each sign and clamps it inside the background; e.g.
	 * with width 240 and camera width 100, x 150 is pulled back to 140.
	 */
	private void moveCamera(int speed, int xSign, int ySign) {
		cameraPos[0] += speed*xSign; //x
		cameraPos[1] += speed*ySign; //y
		
		//check if within bg bounds
		if (cameraPos[0]<0) {
			cameraPos[0] = 0;
		} else if (cameraPos[0] + cameraPos[2] > bgWidth()) {
			cameraPos[0] = bgWidth()-cameraPos[2];
		}
		
		if (cameraPos[1]<0) {
			cameraPos[1] = 0;
		} else if (cameraPos[1] + cameraPos[3] > bgHeight()) {
			cameraPos[1] = bgHeight()-cameraPos[3];
		}
	}
	
	/**
	 * Tries a spawn only on the last tick of each spawnRate period (ticks 49, 99 and so on for
	 * rate 50), and only while under the round's walker cap.
	 */
	private void spawnWalker() {

		if (tick%spawnRate[mode] != spawnRate[mode]-1) return;
		
		int randomLane = Math.abs(random.nextInt())%laneY[laneSet].length;
		
		if (activeCount >= maxActors[mode]) return;

		//avoid focus lane
		if (focus != null&&randomLane==focus.getLane()) {
			randomLane = ++randomLane%laneY[laneSet].length;
		}
		
		int charIndex = randomLane/2;
		// The start edge is a coin flip between just left of the screen and its right edge, while
		// the direction follows lane parity, with even lanes heading right.
		int startingX = Math.abs(random.nextInt())%2==0?0-walkSprites[charIndex].getWidth():bgWidth();
		int startingY = laneY[laneSet][randomLane];

		
		Actor a = new Actor(this, randomLane, startingX, startingY, sideRight);
		a.setHitBox(walkSprites[charIndex].getWidth(), walkSprites[charIndex].getHeight());
		a.setDirection(randomLane%2==0?1:-1);
		a.animate(Actor.ANIM_STANDING, walkAnim, 3, true);
		
		laneActors[randomLane].addElement(a);
		// activeCount counts only lane walkers and falls when updateActors removes one.
		activeCount++;
	}

	/**
	 * Runs only in state 2 and stops completely while paused or while the caption popup (phase 5)
	 * shows. The countdown runs first, so a finished review returns to aim before the phase
	 * branches. tick advances only in phase 0, so spawn, pose and grid timers freeze during
	 * shutter and review.
	 */
	protected final void tick() {
		if (getState() != 2) return;
		
		if(isPaused||phase==5) return;
		
		updateCountdown();
		
		if (phase == 0) {
			if (mode != 4) {
				spawnWalker();
				updateActors();
			} else {
				// Mode 4 steps the grid before the walkers, so a newly launched focus exists
				// before updateActors runs.
				updateGrid();
				spawnWalker();
				updateActors();
			}
			tick++;
		} else if (phase == 1) {
			updateFlash();
			return;
		} else if (phase == 2 && flashStep < flashSeq.length-1) {
			flashStep++;
		}
		
	}

	/**
	 * Moves every airborne jumper one step; playerFocusFlag ends up as the side check of the last
	 * airborne jumper scanned.
	 */
	private void updateGrid() {		
		boolean playerFocusFlag = false;
		
		for (int i=0; i<currPattern.length; i++) {
			for (int j=0; j<currPattern[i].length; j++) {
				//3 = jumping on the grid, 4 = waiting on the grid
				if (currPattern[i][j].getState() == 3) {
					Actor.advance(currPattern[i][j], distances.length-1);
					
					playerFocusFlag = currPattern[i][j].getSide() == sideLeft;
				}
			}
		}
		
		// Every 20 ticks one random cell is launched if it is waiting. While the flag is set it
		// jumps as a bystander; otherwise a coin flip makes it either a bystander, clearing focus,
		// or the new target and focus.
		if (tick%20 == 19) {
			int m = Math.abs(random.nextInt())%currPattern.length;
			int n = Math.abs(random.nextInt())%currPattern[0].length;
			
			if (currPattern[m][n].getState() == 4) {
				if (playerFocusFlag) {
					currPattern[m][n].setSide(sideRight);
				} else {
					if (Math.abs(random.nextInt())%2==0) {
						currPattern[m][n].setSide(sideRight);
						focus = null;
					} else {
						currPattern[m][n].setSide(sideLeft);
						focus = currPattern[m][n];
					}
				}
				currPattern[m][n].setState((byte) 3);
			}
			
		}
	}

	/**
	 * Starting from -1, the step reaches flashLen.length on the eighth call, which ends the
	 * shutter phase and rewinds the step.
	 */
	private void updateFlash() {
		if (phase==1 && shutterStep < flashLen.length) { 
			shutterStep++;
		}
		
		if (shutterStep == flashLen.length) {
			phase = 2;
			shutterStep = -1;
		}
	}
	
	/* take sub image from bg */
	private void capturePhoto() {
		// Renders the scene offscreen without camera, mask or HUD, then crops the camera
		// rectangle, so the photo shows exactly what the frame covered.
		phase = 1;
		curPhotosLeft--;

		Image img = Image.createImage(bgWidth(), bgHeight());
		Graphics g = img.getGraphics();
		drawBackground(g);
		
		if (mode == 4) {
			drawLanes(g);
		} else {
			drawActors(g);
		}
		Image img2 = Image.createImage(img, cameraPos[0], cameraPos[1], cameraPos[2], cameraPos[3], Sprite.TRANS_NONE);
		
		// Only scoring shots enter the snapshot ring, and a fifth overwrites slot 0; lastShot
		// always holds the image shown in review.
		if(checkShot()>=0) {
			snapshots[snapshotCount%snapshots.length] = img2;
			snapshotCount++;
		}
		
		this.lastShot = img2;
	}
	
	/**
	 * Stacks the four snapshots into one image with 30-pixel side margins, 20-pixel gaps and two
	 * columns of holes. For 100x80 photos the image is 160 wide and 4*80+5*20 = 420 high, with 35
	 * holes per column every 12 pixels, at x 12 and x (30+100+160)/2-3 = 142. Sizes come from the
	 * snapshots, so all four slots must be filled; computeResult calls it only after four scored
	 * shots.
	 */
	private void buildFilmStrip() {
		int spacing = 20;
		int holeSize = 6;
		int marginL = 30, marginR = 30;
		snapshot = null;
		int filmWidth = snapshots[0].getWidth() + marginL + marginR;
		int filmHeight = snapshots[0].getHeight()*snapshots.length + spacing*(snapshots.length+1);
		int stripHeight = filmHeight/12;

		int stripPosX1 = (marginL + snapshots[0].getWidth() + filmWidth)/2 - holeSize/2;
		
		Image buf = Image.createImage(filmWidth, filmHeight);
		Graphics g = buf.getGraphics();
		
		//paint background
		g.setColor(0x000000);
		g.fillRect(0, 0, buf.getWidth(), buf.getHeight());
		g.setColor(0x000000);
		g.drawRect(0, 0, buf.getWidth(), buf.getHeight());

		for (int i=0; i<snapshots.length; i++) {
			g.drawImage(snapshots[i], marginL, spacing+(snapshots[i].getHeight()+spacing)*i, Graphics.TOP|Graphics.LEFT);
		}
		
		//draw punch holes at two sides
		g.setColor(0xffffff);
		for (int i=0; i<stripHeight; i++) {
			g.fillRect(holeSize*2, holeSize*2*i, holeSize, holeSize);
			g.fillRect(stripPosX1, holeSize*2*i, holeSize, holeSize);
		}		
		
		snapshot = Image.createImage(buf, 0, 0, buf.getWidth(), buf.getHeight(), Sprite.TRANS_NONE);
		
		startTransition(snapshot, "photoshoot");
		
	}	
	
	/**
	 * Returns -1 for a miss, 0 for a shot with a bystander's head in frame and 1 for a clean shot,
	 * adding the points through addScore and into totalScore. Only a target showing its front head
	 * (ANIM_JUMPING) or an airborne grid jumper (state 3) can score.
	 */
	private int checkShot() {
		int headX = 0, headY = 0, headWidth = 0, headHeight = 0, posFudgeFactor = 6;
		int yFudgeFactor[] = {5, 15};
		if (this.focus == null) return -1;
		int direction = this.focus.getDirection() == 1?0:1;
		 
		if ((this.focus.getState() == Actor.ANIM_JUMPING ||this.focus.getState() == 3)) {
			//head box of the focus actor
			if (this.focus.getState() == Actor.ANIM_JUMPING) {
				headX = this.focus.getX() + headOffsets[this.focus.getLane()/2][direction];
				// The head top uses the last bodyOffsets column, the frame a pose holds.
				headY = this.focus.getY() - walkSprites[this.focus.getLane()/2].getHeight() + bodyOffsets[this.focus.getLane()/2][bodyOffsets[0].length-1];
				headWidth = headSprites[sideLeft][this.focus.getLane()/2].getWidth();
				headHeight = headSprites[sideLeft][this.focus.getLane()/2].getHeight();
			} else if (this.focus.getState() == 3) {
				headX = this.focus.getX() + jumpHeadOffset[0];
				headY = this.focus.getY() - jumpSprite.getHeight() + jumpHeadOffset[1];
				headWidth = headSprites[sideLeft][this.focus.getLane()/2].getWidth();
				headHeight = headSprites[sideLeft][this.focus.getLane()/2].getHeight();
			}			

			// Lets the head stick out 6 pixels at each side, 5 above and 15 below the frame. For
			// example, a camera at x 70 with width 100 accepts a head at x 65 with width 20, since
			// 71 >= 70 and 79 <= 170.
			if (headX+posFudgeFactor < cameraPos[0] || 
					headX + headWidth - posFudgeFactor > cameraPos[0]+cameraPos[2] || 
					headY + yFudgeFactor[0] < cameraPos[1] ||
					headY + headHeight - yFudgeFactor[1] > cameraPos[1]+cameraPos[3]) {
				return -1;
			}
			
			//loop through blocking actors in front of the focus
			for (int lane=this.focus.getLane()+1; lane< laneY[laneSet].length; lane++) {
				if (this.focus.getState() == Actor.ANIM_JUMPING) {
					for(int i=0; i<laneActors[lane].size(); i++) {
						Actor a = ((Actor)laneActors[lane].elementAt(i));
						
						// A walker blocks the shot when its hit span overlaps the head by more
						// than the fudge horizontally and its body spans the head vertically.
						if (a.getX() <= headX + headWidth - posFudgeFactor && a.getX()+a.getHitWidth() >= headX + posFudgeFactor && a.getY() -walkSprites[a.getLane()/2].getHeight() + bodyOffsets[a.getLane()/2][0] <= headY + headHeight - yFudgeFactor[1] && a.getY() >= headY+yFudgeFactor[0]) {
							return -1;
						}
					}
				} else if (this.focus.getState() == 3) {
					
					for (int index=0; index<4; index++) {
						// A grid jumper counts as hidden when its head bottom, less 26 pixels,
						// falls below the head line of the fixed crowd in any lane in front.
						int jumpBtmY = this.focus.getY() - jumpSprite.getHeight() + jumpHeadOffset[1] +headSprites[1][jumperCharacter].getHeight() - 26;
						int targetTopY = laneY[laneSet][lane] -walkSprites[lane/2].getHeight() + bodyOffsets[lane/2][bodyOffsets[0].length-1];
						if (jumpBtmY > targetTopY) return -1;
					}
				}
			}			
			
			//loop through the other posing actors caught in the frame
			if (this.focus.getState() == Actor.ANIM_JUMPING) {
				for (int lane=0; lane< laneY[laneSet].length; lane++) {
					for(int i=0; i<laneActors[lane].size(); i++) {
						Actor a2 = ((Actor)laneActors[lane].elementAt(i));
						int x1 = a2.getX() + headOffsets[a2.getLane()/2][a2.getDirection()==1?0:1];
						int y1 = a2.getY() - a2.getHitHeight() + bodyOffsets[a2.getLane()/2][0];
						int w1 = 	headSprites[sideRight][a2.getLane()/2].getWidth();
						int x2 = cameraPos[0];
						int y2 = cameraPos[1];
						int w2 = cameraPos[2];
						int h2 = cameraPos[3];
						if (a2.getSide() != sideLeft && x1 < x2+w2 && x1+w1 > x2 && y1 < y2+h2 && y1+walkSprites[a2.getLane()/2].getHeight()+bodyOffsets[a2.getLane()/2][3] > y2) {
							addScore(scoreValues[1]);
							lastScore = scoreValues[1];
							this.totalScore+=scoreValues[1];
							return 0;
						}
					}
				}
			}
			
			addScore(scoreValues[0]);
			lastScore = scoreValues[0];
			totalScore += scoreValues[0];
			return 1;
		}		
		
		return -1;
	}
	
	/**
	 * During shutter and review, timer counts ticks; once it reaches countdownLength the game
	 * returns to aim, clears the score on display and makes actors stand until the next pose.
	 */
	private void updateCountdown() {
		if (phase!=0) {
			if (timer >= countdownLength) {
				timer = 0;
				phase = 0;
				flashStep = -1;
				lastScore = 0;
				posesPaused = true;
			}
			timer++;
		}
	}
	
	/**
	 * Gone walkers are removed and the cap counter lowered; the target is updated after all lanes
	 * because it belongs to no vector.
	 */
	private void updateActors() {
		for (int i = 0; i < laneActors.length; i++) {
			for (int j = 0; j < laneActors[i].size(); j++) {
				if (((Actor) laneActors[i].elementAt(j)).isGone()) {
					laneActors[i].removeElementAt(j);
					activeCount--;
				} else {
					updateActor((Actor) laneActors[i].elementAt(j));
				}
			}
		}
		if (this.focus != null) {
			updateActor(this.focus);
		}
	}
	
	/**
	 * Picks this tick's animation from the round rules and then applies it; grid states 3 and 4
	 * match no case, so grid actors are left to updateGrid.
	 */
	private void updateActor(Actor a) {
		int poseTicks = poseInterval[mode];
		int animType = a.getState();
		
		// In mode 2, while the lights are on, every standing bystander and a fully visible
		// standing target begin to pose, unless a shot has just paused poses.
		if (mode == 2) {
			if (darkened == 0 && fadeTimer < this.fadeCycle[fadePhase]) {
				if (posesPaused) {
					animType = Actor.ANIM_STANDING;
					a.setCount(0);
				} else {
					if (a.getSide() == sideRight 
							|| (a.getSide() == sideLeft&&a.getX()>0&&a.getX()+a.getHitWidth()<bgWidth())) {
						if (a.getState() == Actor.ANIM_STANDING) {
							animType = Actor.ANIM_LANDING;
						}
					}
				}
			}


		} else if (mode != 4) {
			// On each interval tick, a fully on-screen target may pose, with 50% chance, up to
			// maxPoses poses per walk.
			if (tick%poseTicks == poseTicks-1 && a.getSide() == sideLeft) {
				if (poseCount < maxPoses[mode] && Math.abs(random.nextInt())%10 < 5
						&& a.getX()>0&&a.getX()+a.getHitWidth()<bgWidth()) {
					animType = Actor.ANIM_LANDING;
					posesPaused = false;
					a.setFrameIndex(0);
					poseCount++;
				} else {
					// A failed roll, or an empty budget, keeps the target walking and clears its
					// pose time.
					animType = Actor.ANIM_STANDING;
					a.setCount(0);
				}
			} else {
				// Between rolls, the pause after a shot forces standing even in the middle of a
				// pose.
				if (posesPaused){
					animType = Actor.ANIM_STANDING;
				}
			}
		}

		switch (animType) {
			case Actor.ANIM_STANDING: {
				// The target paces back and forth through bounce, while bystanders walk straight
				// on until they leave the screen.
				if (a.getSide() == sideLeft) {
					a.bounce(walkBounds, laneSpeeds[mode][a.getLane()]);
				} else {
					a.move(laneSpeeds[mode][a.getLane()]);
				}
				a.animate(Actor.ANIM_STANDING, walkAnim, 3, true);
				break;
			}
			case Actor.ANIM_LANDING: {
				// Pose ends after poseLength ticks and the actor goes back to standing.
				if (a.getCount() >= poseLength[mode]) {
					a.setCount(0);
					a.setFrameIndex(0);
					a.animate(Actor.ANIM_STANDING, walkAnim, 3, true);
					break;
				} else {
					a.setCount(a.getCount()+1);
				}
		
				// Pose frames advance every two ticks and stop on the last one; paint switches the
				// state to ANIM_JUMPING once frame 1 shows.
				a.animate(Actor.ANIM_LANDING, poseAnim, 2, false);
				break;
			}
			case Actor.ANIM_JUMPING: {
				// count carries over from the landing part, so poseLength 30 in round 0 means 30
				// ticks across both states before the actor walks again.
				if (a.getCount() >= poseLength[mode]) {
					a.setCount(0);
					a.setFrameIndex(0);
					a.animate(Actor.ANIM_STANDING, walkAnim, 3, true);
					break;
				} else {
					a.setCount(a.getCount()+1);
				}
				
				a.animate(Actor.ANIM_JUMPING, poseAnim, 2, false);
				break;
			}
		}
		
	}
	
	/**
	 * fadePhase indexes fadeCycle, and fadeTimer counts render calls within the current phase.
	 */
	private int fadeTimer = 0, fadePhase = 0;
	
	/**
	 * Called from renderContent, so fade timing follows frames drawn rather than ticks, and the
	 * count stops while paused. Odd phases draw the dark background over the actors and reopen
	 * posing. When a phase runs out, that frame only moves on to the next phase, with wrap-around.
	 */
	private void drawLights(Graphics g) {
		if (this.fadeTimer < this.fadeCycle[this.fadePhase]) {
			if (this.fadePhase%2 == 1) {
				g.setColor(0x000);
				g.fillRect(0, 0, bgWidth(), bgHeight());
				if (backgrounds[1] != null) {
					g.drawImage(backgrounds[1], offset[0], offset[1], Graphics.TOP | Graphics.LEFT);
				}
				darkened = 1;
				posesPaused = false;
			} else {
				darkened = 0;
			}
			if (!isPaused) {
				fadeTimer++;
			}
		} else {
			fadeTimer = 0;
			fadePhase = ++fadePhase%fadeCycle.length;
		}
	}	
	
	private void drawBackground(Graphics g) {
		//paint background
		g.setColor(0xffffff);
		g.fillRect(0, 0, bgWidth(), bgHeight());
		g.drawImage(backgrounds[0], 0, 0, Graphics.TOP|Graphics.LEFT);				
	}
	
	/**
	 * Shows the film icon followed by "X" and the photos left, then restores the font's usual
	 * colour.
	 */
	private void drawScoreBar(Graphics g) {
		g.drawImage(filmImage, filmPos[0], filmPos[1], Graphics.TOP|Graphics.LEFT);
		MainCanvas.getFont().setColor(0xffffff);
		MainCanvas.getFont().drawString(g, "X", filmPos[0]+filmImage.getWidth()+4, filmPos[1], Graphics.TOP|Graphics.LEFT);
		MainCanvas.getFont().drawString(g, "" + curPhotosLeft, filmPos[0]+filmImage.getWidth()+15, filmPos[1], Graphics.TOP|Graphics.LEFT);
		MainCanvas.getFont().setColor(MainCanvas.colors[1]);
	}
	
	/**
	 * Shutter and review draw the whole scene, the camera and the flash; in mode 3 or during a
	 * dark phase, everything outside the frame is blacked out. Aim and caption phases draw the
	 * live scene, but mode 3 with spotMode 0 shows only black under the camera frame.
	 */
	protected final void renderContent(Graphics g) {
		if (phase != 0 && phase != 5) {
			g.setColor(0x000000);
			g.fillRect(0, 0, bgWidth(), bgHeight());
			drawBackground(g);
			
			if (mode == 4) {
				drawLanes(g);
			} else {
				drawActors(g);
				if (mode == 3 || this.fadePhase%2 == 1) fillOutside(g, cameraPos[0], cameraPos[1], cameraImage.getWidth(), cameraImage.getHeight());
			}
				
			if (phase == 1) {
				g.drawImage(cameraImage, cameraPos[0], cameraPos[1], Graphics.TOP|Graphics.LEFT);
			} else if (phase == 2) {
				g.drawImage(cameraImage, cameraPos[0], cameraPos[1], Graphics.TOP|Graphics.LEFT);
				drawFlash(g);
			}

			((MainCanvas) getCanvas()).drawTopBar(g);
			drawScoreBar(g);
		} else {
			if (mode == 3) {
				if (spotMode == 0) {
					g.setColor(0x000000);
					g.fillRect(0, 0, bgWidth(), bgHeight());
				} else {
					drawBackground(g);
					
					drawActors(g);
				}
			} else {
				drawBackground(g);
			
				g.setClip(0, 0, bgWidth(), bgHeight());
				if (mode == 4) {
					drawLanes(g);
				} else {
					drawActors(g);
					//fading bk
					if (mode == 2) drawLights(g);
				}
			}
			
			drawSpotlight(g);
			((MainCanvas) getCanvas()).drawTopBar(g);
			drawScoreBar(g);
			// The caption popup also draws a posed figure in the centre of the screen wearing the
			// target face.
			if (phase == 5) {
				MainCanvas.getFont().setColor(0x000000);
				MainCanvas.getFont().setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				ListPopup.drawPopupText(g,caption);
				MainCanvas.getFont().setColor(MainCanvas.colors[1]);
				MainCanvas.getFont().setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				walkSprites[0].setTransform(Sprite.TRANS_NONE);
				headSprites[1][0].setTransform(Sprite.TRANS_NONE);
				walkSprites[0].setFrame(3);
				walkSprites[0].setPosition((bgWidth()-walkSprites[0].getWidth())/2, (bgHeight()-headSprites[1][0].getHeight())/2);
				walkSprites[0].paint(g);
				headSprites[1][0].setFrame(mode%frameCount);
				headSprites[1][0].setPosition(walkSprites[0].getX() + headOffsets[0][0], (bgHeight()-headSprites[1][0].getHeight())/2 + bodyOffsets[0][3]);
				headSprites[1][0].paint(g);
			}
		}
		
		drawClock(g, true);
		this.drawScoreBox(g);
	}
	
	/**
	 * Draws the review step chosen by flashSeq[flashStep]; nothing is drawn until tick first moves
	 * flashStep up from -1.
	 */
	private void drawFlash(Graphics g) {
		if (this.flashStep < 0) return;

		int imgLeft = (bgWidth()-cameraPos[2])/2;
		int imgTop = (bgHeight()-cameraPos[3])/2;
		int f = 2;
		if (flashSeq[flashStep] == 0) {
			// Step 0 masks everything but a rectangle twice the camera width.
			this.fillOutside(g, (bgWidth()-cameraPos[2])/4, (bgHeight()-cameraPos[3])/4, cameraPos[2]*2, bgHeight()-(bgHeight()-cameraPos[3])/2);
		} else if (flashSeq[flashStep] == 1) {
			this.fillOutside(g, (bgWidth()-cameraPos[2])/2, (bgHeight()-cameraPos[3])/2, cameraPos[2], cameraPos[3]);
			g.setColor(0x000000);
			g.fillRect(imgLeft-f, imgTop-f, cameraPos[2]+f*2, cameraPos[3]+f*2);
			g.drawImage(lastShot, imgLeft, imgTop, Graphics.TOP|Graphics.LEFT);
			// The score appears only on the final step, which review holds until the countdown
			// ends.
			if (this.flashStep == flashSeq.length-1) {
				MainCanvas.getFont().setColor(0xffffff);
				MainCanvas.getFont().setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
				MainCanvas.getFont().drawString(g, "Score: " + lastScore, bgWidth()/2, imgTop+cameraPos[3]+2, Graphics.TOP|Graphics.HCENTER);
				MainCanvas.getFont().setColor(MainCanvas.colors[1]);
				MainCanvas.getFont().setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			}
		} else if (flashSeq[flashStep] == 2) {
			g.setColor(0x000000);
			g.fillRect(0, 0, bgWidth(), bgHeight());
		}
		
	}

	/**
	 * For each lane, draws its walkers, then four fixed crowd figures, then any airborne grid
	 * jumpers on that lane, so later lanes cover earlier ones. Transforms are reset because
	 * Actor.paint may have mirrored the shared sprites.
	 */
	private void drawLanes(Graphics g) {
		int laneNum = laneY[laneSet].length;
		int slotsPerLane = 4;
		for (int lane=0; lane<laneNum; lane++) {
			for(int i=0; i<laneActors[lane].size(); i++) {
				((Actor)laneActors[lane].elementAt(i)).paint(g);
			}
			for (int i=0; i<walkSprites.length; i++) {
				walkSprites[i].setTransform(Sprite.TRANS_NONE);
				headSprites[0][i].setTransform(Sprite.TRANS_NONE);
				headSprites[1][i].setTransform(Sprite.TRANS_NONE);
			}
			for (int pos=0; pos<slotsPerLane; pos++) {
				// Crowd figures are spaced sprite width plus 20 apart, and odd lanes shift by half
				// of that; with width 40, even lanes sit at -15, 45, 105, 165 and odd lanes at 15,
				// 75, 135, 195.
				int imgXFudge = lane%2 == 0?-15:(walkSprites[lane/2].getWidth()+20)/2-15;
				walkSprites[lane/2].setFrame(walkFrame-1);
				walkSprites[lane/2].setPosition(imgXFudge + (walkSprites[lane/2].getWidth()+20)*pos, laneY[laneSet][lane] - walkSprites[lane/2].getHeight());
				walkSprites[lane/2].paint(g);
				headSprites[1][lane/2].setFrame(laneFrames[lane][pos]);
				headSprites[1][lane/2].setPosition(walkSprites[lane/2].getX() + headOffsets[lane/2][0], laneY[laneSet][lane] - walkSprites[lane/2].getHeight() +bodyOffsets[lane/2][bodyOffsets[0].length-1]);
				headSprites[1][lane/2].paint(g);
			}
			for (int i = 0; i < currPattern.length; i++) {
				for (int j = 0; j < currPattern[i].length; j++) {
					if (currPattern[i][j].getLane() == lane) {
						// Only airborne jumpers (state 3) are drawn; waiting jumpers stay out of
						// sight.
						if (currPattern[i][j].getState() == 3) {
							jumpSprite.setFrame(0);
							jumpSprite.setPosition(currPattern[i][j].getX(), currPattern[i][j].getY()-jumpSprite.getHeight());
							jumpSprite.paint(g);
							headSprites[1][jumperCharacter].setTransform(Sprite.TRANS_NONE);
							headSprites[1][jumperCharacter].setFrame((currPattern[i][j].getSide() == sideLeft)?mode%frameCount:(mode+1)%frameCount);
							headSprites[1][jumperCharacter].setPosition(jumpSprite.getX() + headOffsets[2][0] + jumpHeadOffset[0], currPattern[i][j].getY() - jumpSprite.getHeight() + jumpHeadOffset[1]);
							headSprites[1][jumperCharacter].paint(g);
						}
					}
				}
			}
		}
	}
	
	/**
	 * spotMode 0 draws the camera frame; spotMode 1 centres the spotlight image on the camera and
	 * blacks out the rest.
	 */
	private void drawSpotlight(Graphics g) {
		if (spotMode == 0) {
			g.setClip(0, 0, bgWidth(), bgHeight());
			g.drawImage(cameraImage, cameraPos[0], cameraPos[1], Graphics.TOP|Graphics.LEFT);
		} else if (spotMode == 1) {
			int tLeft = cameraPos[0] + (cameraPos[2]-spotLight.getWidth())/2;
			int tTop = cameraPos[1] + (cameraPos[3]-spotLight.getHeight())/2;
			g.setColor(0x000000);
			this.fillOutside(g, tLeft, tTop, spotLight.getWidth(), spotLight.getHeight());
			spotLight.setPosition(tLeft, tTop);
			spotLight.paint(g);
		}
	}
	
	/**
	 * Paints four black bands around the box: full-width strips above and below it, and side
	 * strips at the box's height.
	 */
	private void fillOutside(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x000000);

		//top
		g.fillRect(0, 0, bgWidth(), y);
		//left
		g.fillRect(0, y, x, h);
		//right
		g.fillRect(x+w, y, bgWidth()-x-w, h);
		
		//bottom
		g.fillRect(0, y+h, bgWidth(), bgHeight()-y-h);
		
	}
	
	/**
	 * Draws the target right after its own lane, so walkers in higher lanes cover it. It needs
	 * focus to be set, which holds in modes 0-3.
	 */
	private void drawActors(Graphics g) {
		for (int j=0; j<laneActors.length; j++) {
			for (int i=0; i<laneActors[j].size(); i++) {
				((Actor)laneActors[j].elementAt(i)).paint(g);
			}
			if (this.focus.getLane() == j) {
				this.focus.paint(g);
			}
		}
	}


	/**
	 * Lane vectors are cleared and rebuilt by resetRoundState before the next round.
	 */
	protected final void resetRoundInputs() {
		// Clears the photos and lanes before resetRoundState rebuilds them, and reloads mode from
		// the current round.
		for (int i=0; i<snapshots.length; i++){
			snapshots[i] = null;
		}
		for (int i=0; i<laneActors.length; i++){
			laneActors[i].removeAllElements();
			laneActors[i] = null;
		}
		
		mode = getRound();
		tick=0;
		
		resetRoundState();
	}

	/**
	 * Loads the round's texts, filling xxx and yyy with the target score, the time in seconds and
	 * the scores; the reader is closed even when a read fails.
	 */
	protected final void prepareGame() {
		ResourceReader r = getCanvas().getMidlet().getResourceReader();
		try {
			r.open("-photoShoot");
			setMessages(r.getString("P[" + mode + "]"), 
					MainCanvas.replaceAll(MainCanvas.replaceAll(r.getString("K[" + mode + "]"), "xxx", String.valueOf(targetScore[mode])), "yyy", String.valueOf(times[mode]/1000)), 
					MainCanvas.replaceAll(r.getString("W[1]"), "xxx", String.valueOf(getScore())), 
					MainCanvas.replaceAll(r.getString("W[2]"), "xxx", String.valueOf(getScore())), 
					MainCanvas.replaceAll(MainCanvas.replaceAll(r.getString("W[0]"), "xxx", String.valueOf(totalScore)), "yyy", String.valueOf(getScore())), r.getString("R[" + mode + "]"));
			caption = r.getString("PHOTO_SHOOT_STRING");
		} catch (IOException iox) {
			iox.printStackTrace();
		} finally {
			r.close();
		}
		System.gc();
	}
	
	private boolean isPaused = false;
	/**
	 * isPaused changes only while in state 2.
	 */
	public final void pause() {
		if(getState() == 2) isPaused = true;
		super.pause();
	}
	
	public final void resume() {
		super.resume();
		if(getState() == 2) isPaused = false;
	}
	

	/**
	 * Returns 0 while both time and photos remain. Once either runs out, the result waits for the
	 * aim phase so the last shot's review finishes first; it is then 1 if totalScore reaches the
	 * round's target, or -1 if not. The film strip is built only with four or more scored shots.
	 */
	protected final int computeResult() {
		if (getTimer().getRemaining() > 0L && curPhotosLeft > 0) return 0;

		if (phase == 0) {
			if (totalScore >= targetScore[mode]) {
				if (snapshotCount >= snapshots.length) {
					buildFilmStrip();
				}
				return 1;
			} else {
				return -1;
			}
		}

		return 0;
	}
	
	/**
	 * A menu notification stops the tick, and type -7 with the no label restarts it.
	 */
	protected final void onNotify(int type, String label) {
		super.onNotify(type, label);
		if (MainCanvas.menuLabel.equals(label)) {
			isPaused = true;
			return;
		} 
		if (type == -7 && MainCanvas.noLabel.equals(label)) {
			isPaused = false;
		}
		
	}
	/**
	 * In state 2, key -5 shoots only in the aim phase, with photos left and spotMode 0; key 0
	 * toggles spotMode, in mode 3 only.
	 */
	protected final void onKey(final int keyCode, final long press) {
		if (getState() == 2) {
			if(keyCode == -5) {
				if(spotMode == 0) {
					if (phase != 0||curPhotosLeft<=0) return;

					capturePhoto();
					playClip(soundNames[0]);
					vibrate(200);
				}
			} else if (keyCode == Canvas.KEY_NUM0) {
				if(mode != 3) return;
				
				if (spotMode == 0) {
					spotMode = 1;
				} else if (spotMode == 1) {
					spotMode = 0;
				}
			}
		}
		

		super.onKey(keyCode, press);
		
		// Outside state 2, key -5 switches between state 4 and state 15, showing the caption popup
		// (phase 5) in state 15.
		if (getState() != 2 && keyCode == -5) {
			if (getState() == 4) {
				phase = 5;
				setState(15);
				return;
			} else if (getState() == 15) {
				phase = 0;
				setState(4);
				return;
			}
		}
	}

	/**
	 * Panning works only in the aim phase, one direction per tick, panStep pixels at a time,
	 * checked in the order up, down, right, left.
	 */
	protected final void onInput(final boolean[] states) {
		if (getState() == 2) {
			if (phase != 0){				
				return;
			}
			
			if (states[12]) {
				moveCamera(panStep, 0, -1);
			} else if (states[13]) {
				moveCamera(panStep, 0, 1);
			} else if (states[15]) {
				moveCamera(panStep, 1, 0);
			} else if (states[14]) {
				moveCamera(panStep, -1, 0);
			}
		}
	}

	/**
	 * Package accessors through which Actor reads and changes scene state.
	 */
	static final int[][] getLanes(PhotoShootScene scene) {
		return scene.laneY;
	}

	static final int getLaneSet(PhotoShootScene scene) {
		return scene.laneSet;
	}

	/**
	 * Returns the value it sets.
	 */
	static final int setPoseCount(PhotoShootScene scene, int count) {
		scene.poseCount = count;
		return count;
	}

	static final int getScreenWidth(PhotoShootScene scene) {
		return scene.bgWidth();
	}

	static final int[] getDistances(PhotoShootScene scene) {
		return scene.distances;
	}

	static final Sprite[] getWalkSprites(PhotoShootScene scene) {
		return scene.walkSprites;
	}

	static final Sprite[][] getHeadSprites(PhotoShootScene scene) {
		return scene.headSprites;
	}

	static final Image getShadowImage(PhotoShootScene scene) {
		return scene.shadow;
	}

	static final int[][] getHeadOffsets(PhotoShootScene scene) {
		return scene.headOffsets;
	}

	static final int[][] getBodyOffsets(PhotoShootScene scene) {
		return scene.bodyOffsets;
	}

	static final byte getSideLeft(PhotoShootScene scene) {
		return scene.sideLeft;
	}

	static final int getMode(PhotoShootScene scene) {
		return scene.mode;
	}

	static final int getFrameCount(PhotoShootScene scene) {
		return scene.frameCount;
	}

	static final int[][] getFootOffsets(PhotoShootScene scene) {
		return scene.footOffsets;
	}
}
