package bradezo.bubble.pack;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One Sokoban board in play. cells keeps the fixed part of the level ('#' wall, ' ' floor, '.'
 * goal, '\'' padding); boxes and the player are kept apart so they can move over it.
 */
public class SokobanState implements Serializable {
	/**
	 * Must stay unchanged for states serialized earlier to read back.
	 */
	private static final long serialVersionUID = 1L;

	int level;
	char[][] cells;
	boolean[][] boxes;
	int playerRow, playerCol;
	// Each move is {row step, column step, 1 if a box was pushed else 0}.
	ArrayList<int[]> moves = new ArrayList<int[]>();

	public SokobanState(int level) {
		loadLevel(level);
	}

	public void loadLevel(int level) {
		this.level = level;
		String[] map = SokobanLevels.levels_map.get(level);
		cells = new char[map.length][];
		// boxes takes its width from the first row, so every row of the map must be as long as the
		// first.
		boxes = new boolean[map.length][map[0].length()];
		for (int r = 0; r < map.length; r++) {
			cells[r] = map[r].toCharArray();
			for (int c = 0; c < cells[r].length; c++) {
				char ch = cells[r][c];
				// '@' is the player on floor and '+' the player on a goal. Both are replaced below
				// by the floor or goal beneath.
				if (ch == '@' || ch == '+') {
					playerRow = r;
					playerCol = c;
				}
				boxes[r][c] = ch == '$';
				if (ch == '@' || ch == '$')
					cells[r][c] = ' ';
				else if (ch == '+')
					cells[r][c] = '.';
			}
		}
		// A loaded or restarted level starts with no undo history.
		moves.clear();
	}

	public void restart() {
		loadLevel(level);
	}

	private boolean isFree(int r, int c) {
		return (cells[r][c] == ' ' || cells[r][c] == '.') && !boxes[r][c];
	}

	/** Moves the player one cell, pushing a box when the cell behind it is free. */
	public boolean move(int dRow, int dCol) {
		// Nothing checks the bounds here. The level's walls must enclose every cell the player or
		// a box can reach.
		int r = playerRow + dRow, c = playerCol + dCol;
		int pushed = 0;
		if (boxes[r][c]) {
			// The cell behind the box must be floor or goal with no box on it, so two boxes in a
			// row never move.
			if (!isFree(r + dRow, c + dCol))
				return false;
			boxes[r][c] = false;
			boxes[r + dRow][c + dCol] = true;
			pushed = 1;
		} else if (!isFree(r, c))
			return false;
		playerRow = r;
		playerCol = c;
		// Only moves that happened are recorded, so undo never reverses a refused step.
		moves.add(new int[] { dRow, dCol, pushed });
		return true;
	}

	public void undo() {
		if (moves.isEmpty())
			return;
		int[] m = moves.remove(moves.size() - 1);
		if (m[2] == 1) {
			// The pushed box now sits one step beyond the player; it goes back to the player's
			// cell before the player steps back.
			boxes[playerRow + m[0]][playerCol + m[1]] = false;
			boxes[playerRow][playerCol] = true;
		}
		playerRow -= m[0];
		playerCol -= m[1];
	}

	public boolean isSolved() {
		// Solved when no box is off a goal. A level with no boxes counts as solved at once.
		for (int r = 0; r < cells.length; r++)
			for (int c = 0; c < cells[r].length; c++)
				if (boxes[r][c] && cells[r][c] != '.')
					return false;
		return true;
	}
}
