import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Sprite {

    /**
     * This holds one pose per part, with the high byte and low byte passed to setPose.
     */
    private short[] defaultPose;
	public short partCount;		// number of image parts
	private SpritePart[] parts; 	// Image parts
	private short packedRefCount; 	// referenced part cells
	private short[] packedRefs;		// part index (bits 13-15) and cell index (low 13 bits)
	private short cellCount; 		// cell count
	private byte[] cellTable;		// each cell's box indices
	private byte[] cellSpanLengths;		//each cell's span lengths
	private short[] cellOffsets;		//each cell's span starting point
	private short spanCount; 		//all spans
	private int[] spanData;		// reference, offsets and transform of each span
	public short pieceCount;		// pieces are combinations of cells -> for animation
	public byte[] keyframeIndex;		// each piece's first keyframe
	public byte[] frameCounts;			// each piece's frame count
	public short[] pieceStart;		//each piece's cell starting point
	private short cellDataCount;
	public short[] cellData;		// frame cell, duration and flags
	private short bodyBoxCount;
	private short attackBoxCount;
	private short bodyBoxes[];			// boxes of type 1
	private short attackBoxes[];			// boxes of type 2
	private short keyframeCount;
	public byte[] keyframeData;
	private static short bodyScratch[] = new short[4];	//scratch box of type 1
	private static short attackScratch[] = new short[4];	//scratch box of type 2

	public final void drawWithPose(Graphics g, int piece, int cellNum, int x, int y, boolean moveRight, short pose[])
	{
		short[] _pose = pose != null ? pose : defaultPose;
		for(int i = 0; i<partCount; i++){
			// The pose is applied to every part before drawing, so the pose array must have at
			// least partCount entries.
			parts[i].setPose(_pose[i]>>8 &0xff, _pose[i]&0xff);
		}
		drawPieces(g,piece,cellNum,x,y,moveRight);
	}

	public final void draw(Graphics g, int i, int j, int x, int y, boolean flag){
		drawWithPose(g, i, j, x, y, flag, defaultPose);
	}
 
	public final void drawPieces(Graphics g, int piece, int cellNum, int x, int y, boolean moveRight){

		// Each frame in cellData takes two shorts. The first holds the cell in its low 10 bits and
		// the duration in bits 10-14.
		int cell = cellData[pieceStart[piece] + (cellNum << 1)] >> 0 & 0x3ff;
		for(int i = 0; i<cellSpanLengths[cell]; i++){
			int sD = cellOffsets[cell] + i;
			// spanData packs the reference in bits 18-27, signed 9-bit x and y offsets, and the
			// transform in bits 28-30.
			int partData = spanData[sD] >> 18 & 0x3ff;
			int xS = spanData[sD] >> 9 & 0x1ff;
			int yS = spanData[sD] & 0x1ff;
			int xyFlip = spanData[sD] >> 28 & 0x7;
			// This sign-extends the 9-bit offset, for example 0x1FF becomes -1.
			if((xS & 0x100) != 0)
			{
				xS |= 0xfffffe00;
			}
			if((yS & 0x100) != 0)
			{
				yS |= 0xfffffe00;
			}

			// references from 700 on point into the shared sprite
			Sprite _mprite;
			if(partData < 700){
				_mprite = this;
			}else{  
				_mprite = GameWorld.sprites[0];
				// References of 700 and up index the parts of GameWorld.sprites[0], with 700
				// subtracted.
				partData -= 700;
			}

			//Draw Sprite part
			int partIndex = _mprite.packedRefs[partData] >> 13&0x7;
			int cellIndex = _mprite.packedRefs[partData] & 0x1fff;
			if(moveRight){
				// mirror the transform and the x offset
				xyFlip = xyFlip != 0 ? xyFlip != 4 ?	xyFlip == 2 ? 5 : xyFlip != 5 ? 	xyFlip == 1 ? 6 : xyFlip != 3 ? xyFlip : 7	: 2	:	0	: 4 ;

				// Mirroring reflects the offset around the origin. Transforms 6 and 7 use the
				// height, so there the part is drawn rotated.
				xS = xyFlip != 6 && xyFlip != 7 ? -xS - _mprite.parts[partIndex].getWidth(cellIndex) : -xS - _mprite.parts[partIndex].getHeight(cellIndex);
			}	
			//0,0,176,220 screen range
			if(x + xS + _mprite.parts[partIndex].getWidth(cellIndex) < 0 || 
				x + xS - _mprite.parts[partIndex].getWidth(cellIndex) > 176 || 
				y + yS + _mprite.parts[partIndex].getHeight(cellIndex) < 0 ||
				y + yS - _mprite.parts[partIndex].getHeight(cellIndex) > 220)
				continue;

			_mprite.parts[partIndex].draw(g, cellIndex, x + xS, y + yS, 20, xyFlip);
		}


	}

    private final short[] copyPose(){
        if(defaultPose == null){
            defaultPose = new short[partCount];
            for(int i = 0; i < partCount; i++)
                defaultPose[i] = parts[i].getPose();
        }
        // The caller gets an independent copy of the pose.
        short[] as = new short[defaultPose.length];
        System.arraycopy(defaultPose, 0, as, 0, defaultPose.length);
        return as;
    }
 
	// copies the type 1 or type 2 box of a frame into a shared scratch array
	public final short[] getFrameBox(byte type, int piece, int cellNum){
		int cell = cellData[pieceStart[piece] + (cellNum << 1)] >> 0 & 0x3ff;
		int cellType = 0;
		switch(type)	
		{
		
			default:
				return null;

			case 1:
				cellType = cellTable[cell<<1] & 0xff;
				System.arraycopy(bodyBoxes, cellType << 2, bodyScratch, 0, 4);
				return bodyScratch;

			case 2:
				cellType = cellTable[(cell << 1) + 1] & 0xff;
				System.arraycopy(attackBoxes, cellType << 2, attackScratch, 0, 4);
				return attackScratch;
		}

	}

	public final boolean hasHit(int piece, int cellNum){
		// The second short of the frame holds the hit word. Any nonzero value counts as a hit.
		short map_ = cellData[pieceStart[piece] + ((cellNum << 1) + 1)];
 		if(map_ != 0)
		{
			return true;
		}
		return false;
	}

	public final int getKnockbackY(int piece, int cellNum){
		short map_ = cellData[pieceStart[piece] + ((cellNum << 1) + 1)];
		return map_ &0xf;
	}
	public final int getHitPause(int piece, int cellNum){
		short map_ = cellData[pieceStart[piece] + ((cellNum << 1) + 1)];
		return (map_&0xf0)>>4;
	}
	public final int getKnockbackX(int piece, int cellNum){
		short map_ = cellData[pieceStart[piece] + ((cellNum << 1) + 1)];
		return (map_&0xf00)>>8;
	}

	//read sprite file
	public static Sprite read(DataInputStream datainputstream) throws Exception
	{
		Sprite Sprite = new Sprite();
		Sprite.partCount = datainputstream.readByte();
		Sprite.parts = new SpritePart[Sprite.partCount];
		for(int i = 0; i < Sprite.partCount; i++)
		{
			Sprite.parts[i] = SpritePart.read(datainputstream);
			if(GameWorld.partMode)
				Sprite.parts[i].setMode(true); 
		}

		Sprite.packedRefCount = datainputstream.readShort();
		Sprite.packedRefs = new short[Sprite.packedRefCount];
		for(int i = 0; i < Sprite.packedRefCount; i++)
			Sprite.packedRefs[i] = datainputstream.readShort();

		Sprite.cellCount = datainputstream.readShort();
		Sprite.cellTable = new byte[Sprite.cellCount << 1];
		datainputstream.readFully(Sprite.cellTable);

		Sprite.cellSpanLengths = new byte[Sprite.cellCount];		
		datainputstream.readFully(Sprite.cellSpanLengths);

		// There is one extra offset entry, so entry n+1 marks the end of cell n.
		Sprite.cellOffsets = new short[Sprite.cellCount + 1];
		for(int i = 0; i < Sprite.cellOffsets.length; i++)
			Sprite.cellOffsets[i] = datainputstream.readShort();

		Sprite.spanCount = datainputstream.readShort();
		Sprite.spanData = new int[Sprite.spanCount];
		for(int i = 0; i < Sprite.spanCount; i++)
			Sprite.spanData[i] = datainputstream.readInt();

		Sprite.pieceCount = datainputstream.readShort();
		Sprite.keyframeIndex = new byte[Sprite.pieceCount];
		datainputstream.readFully(Sprite.keyframeIndex);

		Sprite.frameCounts = new byte[Sprite.pieceCount];
		datainputstream.readFully(Sprite.frameCounts);

		Sprite.pieceStart = new short[Sprite.pieceCount + 1];
		for(int i = 0; i < Sprite.pieceStart.length; i++)
			Sprite.pieceStart[i] = datainputstream.readShort();

		Sprite.cellDataCount = datainputstream.readShort();
		Sprite.cellData = new short[Sprite.cellDataCount << 1];
		for(int i = 0; i < Sprite.cellData.length; i++)
			Sprite.cellData[i] = datainputstream.readShort();

		Sprite.bodyBoxCount = datainputstream.readShort();
		Sprite.attackBoxCount = datainputstream.readShort();
		Sprite.bodyBoxes = new short[Sprite.bodyBoxCount << 2];
		Sprite.attackBoxes = new short[Sprite.attackBoxCount << 2];
		for(int i = 0; i < Sprite.bodyBoxes.length; i++)
			Sprite.bodyBoxes[i] = datainputstream.readShort();

		for(int i = 0; i < Sprite.attackBoxes.length; i++)
			Sprite.attackBoxes[i] = datainputstream.readShort();

		Sprite.keyframeCount = datainputstream.readShort();
		// Each keyframe is 5 bytes.
		Sprite.keyframeData = new byte[Sprite.keyframeCount * 5];
		datainputstream.readFully(Sprite.keyframeData);
		// The parts' current poses are captured as the default pose.
		Sprite.copyPose();
		return Sprite;
	}

	//release loaded data
	public final void release()
	{
		if(parts != null)
		{
			for(int i = 0; i < parts.length; i++)
				parts[i].release();

			parts = null;
		}
		packedRefs = null;
		cellTable = null;
		cellSpanLengths = null;
		spanData = null;
		keyframeIndex = null;
		frameCounts = null;
		cellData = null;
		bodyBoxes = null;
		attackBoxes = null;
		keyframeData = null;
	}

	//advance frame
	public final boolean advanceFrame(short piece, short ai[])
	{
		// ai is {frame, tick}. The frame changes after its duration in ticks. The method returns
		// true when it wraps past the last frame, which is frameCounts[piece].
		ai[1]++;
		if(ai[1] >= (cellData[pieceStart[piece] + (ai[0] << 1)] >> 10 & 0x1f))
		{
			ai[1] = 0;
			ai[0]++;
			if(ai[0] >= frameCounts[piece])
			{
				ai[0] = 0;
				return true;
			}
		}
		return false;
	}

	public Sprite()
	{
    }
}
