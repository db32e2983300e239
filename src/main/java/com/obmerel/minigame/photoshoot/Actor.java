/*
 * Moves and draws one figure for PhotoShootScene: a walker crossing a lane, the player's target,
 * or a jumper on the mode-4 grid. Each tick the scene moves x through move or bounce, sets the
 * pose frame through animate, and steps grid jumps through advance. It then calls paint, which
 * reads the shared sprites and offset tables back through the scene's static accessors. state
 * holds 0-2 (the ANIM constants) for walkers, and 3 (jumping) or 4 (waiting) for grid actors;
 * paint itself can switch landing to jumping.
 */
package com.obmerel.minigame.photoshoot;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class Actor {
	public final static int ANIM_STANDING = 0, ANIM_LANDING = 1, ANIM_JUMPING = 2;
	private final PhotoShootScene outerInstance;
	/**
	 * direction is +1 (rightwards) or -1 (leftwards) and multiplies every x step; lane indexes the
	 * scene's lane y table, and lane/2 picks the sprite set.
	 */
	private int lane, state, direction;
	/**
	 * pos is the feet position: paint places the sprite top at pos[1] minus the sprite height.
	 */
	private int[] pos, hitBox; //x, y and width, height
	private byte[] anim;
	/**
	 * frame indexes anim, tick counts calls between frame advances, index is the current step in
	 * the scene's jump distance table (-1 when idle), and count is the number of ticks spent in
	 * the current pose.
	 */
	private int frame, tick, index, count;
	/**
	 * Compared against the scene's sideLeft to mark the photo target; any other value marks a
	 * bystander and changes the head frame drawn.
	 */
	private byte side;
	/**
	 * everVisible lets walkers that spawn off-screen survive until they have crossed into view
	 * once.
	 */
	private boolean visible = false, everVisible = false;
	
	public Actor(final PhotoShootScene scene, int lane, int startX, int startY, byte side) {
		this.outerInstance = scene;
		this.pos = new int[2];
		this.hitBox = new int[2];
		this.frame = 0;
		tick = 0;
		index = -1;
		count = 0;
		this.lane = lane;
		pos[0] = startX;
		pos[1] = startY;
		this.side = side;
	}
	
	public final int getCount() {
		return count;
	}
	
	public final void setCount(int count) {
		this.count = count;
	}
	
	public final int getLane() {
		return lane;
	}
	
	public final byte getSide() {
		return side;
	}
	
	public final int getX() {
		return this.pos[0];
	}
	
	public final int getY() {
		return this.pos[1];
	}
	
	public final void setDirection(int direction) {
		this.direction = direction;
	}
	
	public final int getDirection() {
		return direction;
	}
	
	public final void setSide(byte side) {
		this.side = side;
	}
	
	public final void setState(byte state) {
		this.state = state;
	}
	
	public final int getHitWidth() {
		return this.hitBox[0];
	}
	
	public final int getHitHeight() {
		return this.hitBox[1];
	}
	
	/**
	 * Keeps the target pacing inside bounds (x min at 0, x max at 2): on passing an edge it turns
	 * around and moves to a random lane that matches the new direction, odd lanes for leftward and
	 * even lanes for rightward. For example, with four lanes a draw of 2 becomes 3 when turning
	 * left. The scene's pose counter is reset, so each pass gets a fresh pose budget.
	 */
	public final void bounce(int[] bounds, int dis) {
		if (this.pos[0]+hitBox[0] > bounds[2]) {
			direction = -1;
			this.lane = Math.abs(outerInstance.random.nextInt())%PhotoShootScene.getLanes(outerInstance)[PhotoShootScene.getLaneSet(outerInstance)].length;
			this.lane = (this.lane%2==0?this.lane+1:this.lane);
			this.pos[1] = PhotoShootScene.getLanes(outerInstance)[PhotoShootScene.getLaneSet(outerInstance)][lane];
			PhotoShootScene.setPoseCount(outerInstance, 0);
		} else if (this.pos[0] < bounds[0]) {
			direction = 1;
			this.lane = Math.abs(outerInstance.random.nextInt())%PhotoShootScene.getLanes(outerInstance)[PhotoShootScene.getLaneSet(outerInstance)].length;
			this.lane = (this.lane%2==1?this.lane-1:this.lane);
			this.pos[1] = PhotoShootScene.getLanes(outerInstance)[PhotoShootScene.getLaneSet(outerInstance)][lane];
			PhotoShootScene.setPoseCount(outerInstance, 0);
		}
		// The step comes after any turn, so the first step back already uses the new direction.
		this.pos[0] += dis*direction;		
	}
	
	/**
	 * Visibility is judged on the position before this step, with the hit width counted at the
	 * left edge; x then advances by dis in the current direction.
	 */
	public final void move(int dis) {
		if (this.pos[0]+hitBox[0] < 0 || this.pos[0] > PhotoShootScene.getScreenWidth(outerInstance)) {
			this.visible = false;
		} else { //start moving
			this.visible = this.everVisible = true;
		}
		
		// x
		pos[0] += dis*direction;		
	}
	
	public final void setHitBox(int width, int height) {
		this.hitBox[0] = width;
		this.hitBox[1] = height;
	}
	
	/**
	 * True only once the actor has been on screen and has left it again.
	 */
	public final boolean isGone() {
		if (visible == false && this.everVisible == true) {
			return true;
		}
		
		return false;
	}
	
	public final void setFrameIndex(int index) {
		this.frame = index;
	}
	
	public final int getState() {
		return state;
	}
	
	/**
	 * Takes one step through the scene's distance table per call; after step last it enters
	 * waiting state 4 and rewinds. The table sums to zero (45 up, then 45 down), so a full jump
	 * lands on the starting y.
	 */
	private void stepLane(int last) {
		this.index++;
		if (this.index > last) {
			this.state = 4;
			this.index = -1;
			return;
		}
		this.pos[1] += PhotoShootScene.getDistances(outerInstance)[this.index];
	}
	
	public final void paint(Graphics g) {
		if (PhotoShootScene.getWalkSprites(outerInstance) == null) return;

		int side;
		// The walk and head sprites are shared by every actor with the same lane/2, so the
		// transform must be set on every paint; the local side is only a column index into the
		// offset tables.
		if (this.direction == -1) {
			PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].setTransform(Sprite.TRANS_MIRROR);
			PhotoShootScene.getHeadSprites(outerInstance)[0][this.lane/2].setTransform(Sprite.TRANS_MIRROR);
			PhotoShootScene.getHeadSprites(outerInstance)[1][this.lane/2].setTransform(Sprite.TRANS_MIRROR);
			side = 1;
		} else {
			PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].setTransform(Sprite.TRANS_NONE);
			PhotoShootScene.getHeadSprites(outerInstance)[0][this.lane/2].setTransform(Sprite.TRANS_NONE);
			PhotoShootScene.getHeadSprites(outerInstance)[1][this.lane/2].setTransform(Sprite.TRANS_NONE);
			side = 0;
		}
		
		// The values stored in anim, not frame itself, pick the sprite frame and the body offset
		// column.
		PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].setFrame(this.anim[this.frame]);
		
		PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].setPosition(this.pos[0], this.pos[1] -PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getHeight());
		
		//shadow
		g.drawImage(PhotoShootScene.getShadowImage(outerInstance), PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getX(), 
				PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getY() + PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getHeight() - PhotoShootScene.getShadowImage(outerInstance).getHeight()/2,
				Graphics.TOP|Graphics.LEFT);
		
		// The shadow drawn above is centred vertically on the sprite's bottom edge, and painting
		// the body after it keeps the shadow underneath.
		PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].paint(g);
		
		if (this.state == ANIM_LANDING) { 
			// Pose frame 0 still shows the side head. From frame 1 on, the front head appears and
			// state becomes ANIM_JUMPING, which the scene's updateActor and checkShot read on the
			// next tick.
			if (this.frame>0) {
				state = ANIM_JUMPING;
				PhotoShootScene.getHeadSprites(outerInstance)[1][this.lane/2].setPosition(PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getX() + PhotoShootScene.getHeadOffsets(outerInstance)[this.lane/2][side], this.pos[1] - PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getHeight() + PhotoShootScene.getBodyOffsets(outerInstance)[this.lane/2][this.anim[frame]]);
				// The target wears face mode%frameCount and anyone else wears the next face, so
				// the wanted face is unique among the posing figures.
				PhotoShootScene.getHeadSprites(outerInstance)[1][this.lane/2].setFrame(this.side == PhotoShootScene.getSideLeft(outerInstance)?PhotoShootScene.getMode(outerInstance)%PhotoShootScene.getFrameCount(outerInstance):(PhotoShootScene.getMode(outerInstance)+1)%PhotoShootScene.getFrameCount(outerInstance));
				PhotoShootScene.getHeadSprites(outerInstance)[1][this.lane/2].paint(g);
			} else {
				PhotoShootScene.getHeadSprites(outerInstance)[0][this.lane/2].setFrame(1);
				PhotoShootScene.getHeadSprites(outerInstance)[0][this.lane/2].setPosition(PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getX() + PhotoShootScene.getFootOffsets(outerInstance)[this.lane/2][side], this.pos[1] -PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getHeight() + PhotoShootScene.getBodyOffsets(outerInstance)[this.lane/2][this.anim[this.frame]]);
				System.out.println("fuckerkerkerkekre");
				PhotoShootScene.getHeadSprites(outerInstance)[0][this.lane/2].paint(g);
			}		
		} else if (this.state == ANIM_STANDING) {
			PhotoShootScene.getHeadSprites(outerInstance)[0][this.lane/2].setFrame(0);
			PhotoShootScene.getHeadSprites(outerInstance)[0][this.lane/2].setPosition(PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getX() + PhotoShootScene.getFootOffsets(outerInstance)[this.lane/2][side], this.pos[1] -PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getHeight() + PhotoShootScene.getBodyOffsets(outerInstance)[this.lane/2][this.anim[this.frame]]);
			PhotoShootScene.getHeadSprites(outerInstance)[0][this.lane/2].paint(g);
		} else if (this.state == ANIM_JUMPING) {
			PhotoShootScene.getHeadSprites(outerInstance)[1][this.lane/2].setFrame(this.side == PhotoShootScene.getSideLeft(outerInstance)?PhotoShootScene.getMode(outerInstance)%PhotoShootScene.getFrameCount(outerInstance):(PhotoShootScene.getMode(outerInstance)+1)%PhotoShootScene.getFrameCount(outerInstance));
			PhotoShootScene.getHeadSprites(outerInstance)[1][this.lane/2].setPosition(PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getX() + PhotoShootScene.getHeadOffsets(outerInstance)[this.lane/2][side], this.pos[1] -PhotoShootScene.getWalkSprites(outerInstance)[this.lane/2].getHeight() + PhotoShootScene.getBodyOffsets(outerInstance)[this.lane/2][this.anim[this.frame]]);
			PhotoShootScene.getHeadSprites(outerInstance)[1][this.lane/2].paint(g);
		}
		
	}
	
	/**
	 * state and anim are replaced on every call, but frame is not reset, so callers use
	 * setFrameIndex when starting a pose. With speed 3 the frame moves on every third call: tick
	 * goes 0, then 1, and on 2 the frame advances and tick returns to 0.
	 */
	public final void animate(int type, byte[] anim, int speed, boolean loop) {
		state=type;
		this.anim = anim;
		// A non-looping animation freezes on its last frame, for example poseAnim holding frame 3.
		if(!loop&&frame==anim.length-1) return;	
		if (tick >= speed-1) {
			frame = ++frame%anim.length;
			tick = 0;
		} else {
			tick++;
		}
	}

	/**
	 * Package hook the scene uses to step a grid jumper.
	 */
	static void advance(Actor actor, int last) {
		actor.stepLane(last);
	}
}
