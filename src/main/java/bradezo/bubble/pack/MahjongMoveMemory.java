package bradezo.bubble.pack;

/**
 * Removed pairs of a Mahjong board, for undo and redo. Each pair takes 8 ints: value, layer,
 * column and row of both dies.
 */
class MahjongMoveMemory {

	// Same as MahjongMain's FREE_PLACE: a negative value marks an empty cell.
	private static final int FREE_PLACE = -4;

	private final MahjongMain mMain;
	/**
	 * Room for every pair on a full board: DIE_COUNT * 4 = 144 dies make 72 pairs of 8 ints, 576
	 * in all.
	 */
	private final int[] mMoves = new int[MahjongUtils.DIE_COUNT * 2 * 8];
	private int mCount; // pairs removed now
	private int mTop; // pairs recorded; redo stops here
	private int mFirst; // undo stops here; pairs before it were forgotten by disableUndo

	MahjongMoveMemory(MahjongMain main) {
		mMain = main;
	}

	/** Records a removed pair and drops any pairs that were undone. */
	void add(int v1, int layer1, int col1, int row1, int v2, int layer2, int col2, int row2) {
		// Writing at mCount and then setting mTop to it means an undone pair can no longer be
		// redone once a new pair is taken.
		System.arraycopy(new int[] {v1, layer1, col1, row1, v2, layer2, col2, row2}, 0, mMoves, mCount++ * 8, 8);
		mTop = mCount;
	}

	void Undo() {
		if (mCount > mFirst)
			lay(--mCount * 8, true);
	}

	void Redo() {
		if (mCount < mTop)
			lay(mCount++ * 8, false);
	}

	// Puts the pair at index i back on the board, or takes it off again.
	private void lay(int i, boolean back) {
		// Records hold column before row, while the board is indexed [layer][row][column]; hence d
		// + 3 before d + 2.
		for (int d = i; d < i + 8; d += 4)
			mMain.mLayer[mMoves[d + 1]][mMoves[d + 3]][mMoves[d + 2]] = back ? mMoves[d] : FREE_PLACE;
		mMain.Unmark();
		mMain.ResumeMove();
	}

	int getUndoCount() {
		return mCount;
	}

	void Reset(boolean restart) {
		mCount = mTop = mFirst = 0;
	}

	/** After a reshuffle the records no longer match the board; removed pairs still count. */
	void disableUndo() {
		// Undo now stops at the reshuffle, and the redo tail is dropped. mCount is kept, so the
		// count of removed pairs still counts them.
		mFirst = mTop = mCount;
	}

	boolean isFull() {
		return mCount * 8 > mMoves.length;
	}
}
