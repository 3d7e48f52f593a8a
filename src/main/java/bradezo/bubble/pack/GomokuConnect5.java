/*
 * Plays Gomoku between a human, who places MARKX, and the computer, which places MARKO, on a
 * character grid framed by EDGE squares and held in static state. NewGame clears the grid, draws
 * the frame and puts the computer's first mark in the centre. RunAI then turns each click into a
 * player move and checks for five in a row, and only while the game is still on does ComputerMove
 * answer, followed by another check. ComputerMove rates every empty square with Analyze, which
 * scores runs of marks in eight directions into PointBoard, and plays the best one. MakeMark grows
 * the bounding box startx..endx, starty..endy, which limits every scan.
 */
package bradezo.bubble.pack;

public class GomokuConnect5 {

	/**
	 * Square values. S reports any square outside the 0..31 array as EDGE, and NewGame writes EDGE
	 * around the playable area.
	 */
	public static final char EMPTY = 0;
	public static final char MARKX = 1;
	public static final char MARKO = 2;
	public static final char EDGE = 3;

	static final int PLAYING = 0;

	static final int WAITING = 1;

	static final int YOUWON = 2;

	static final int YOULOST = 3;

	/**
	 * NOTPLAYING has the same value, 1, as WAITING, so the game counts as stopped both before the
	 * first NewGame and after a win.
	 */
	static final int NOTPLAYING = 1;

	/**
	 * Square of the computer's latest move, set by ComputerMove and reset to 0 by NewGame.
	 */
	public static int lastComputeMoveX;

	public static int lastComputeMoveY;

	/**
	 * Square of the player's latest accepted move, set by yourMove and reset to 0 by NewGame.
	 */
	public static int lastPlayerMoveX;

	public static int lastPlayerMoveY;

	// 0 while playing, 2 after the player won, 3 after the computer won
	public static int picturestatus = 1;

	/**
	 * Grid of square values indexed [x][y], of which only layer 0 is read or written in this
	 * class. Playable squares run from 1 to the board width and height, with EDGE at index 0 and
	 * at width plus 1 and height plus 1.
	 */
	public static char[][][] Board = new char[32][32][2];

	/**
	 * Rating of each square for the computer's next move, rebuilt by ComputerMove from its Analyze
	 * passes.
	 */
	static int[][] PointBoard = new int[32][32];

	/**
	 * Five [x, y] pairs of the winning line, filled by SaveWinningSeq when ChkWin(1) finds five in
	 * a row.
	 */
	public static int[][] WinSeq = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 },
			{ 0, 0 }, { 0, 0 } };

	static int status = NOTPLAYING;

	/**
	 * Inclusive bounding box of the marks. MakeMark clamps it to 4..27, so the scans from startx -
	 * 4 to below endx + 4 stay within indexes 0..31.
	 */
	static int startx = 15;

	static int starty = 15;

	static int endx = 15;

	static int endy = 15;

	static char cleararea = MARKX;

	int[] status2 = { PLAYING, PLAYING };

	int black, white;

	int fx, fy;

	/**
	 * Writes the five squares starting at (x, y) into WinSeq, stepping in the direction numbered
	 * as in ChkWin: 0 is +x, 1 is +y, 2 is +x +y and 3 is -x +y. For example, direction 3 from
	 * (10, 4) gives (10, 4), (9, 5), (8, 6), (7, 7) and (6, 8).
	 */
	static void SaveWinningSeq(int x, int y, int direction) {
		WinSeq[0][0] = x;
		WinSeq[0][1] = y;

		switch (direction) {
		case 0:
			WinSeq[1][0] = x + 1;
			WinSeq[1][1] = y;
			WinSeq[2][0] = x + 2;
			WinSeq[2][1] = y;
			WinSeq[3][0] = x + 3;
			WinSeq[3][1] = y;
			WinSeq[4][0] = x + 4;
			WinSeq[4][1] = y;
			break;
		case 1:
			WinSeq[1][0] = x;
			WinSeq[1][1] = y + 1;
			WinSeq[2][0] = x;
			WinSeq[2][1] = y + 2;
			WinSeq[3][0] = x;
			WinSeq[3][1] = y + 3;
			WinSeq[4][0] = x;
			WinSeq[4][1] = y + 4;
			break;
		case 2:
			WinSeq[1][0] = x + 1;
			WinSeq[1][1] = y + 1;
			WinSeq[2][0] = x + 2;
			WinSeq[2][1] = y + 2;
			WinSeq[3][0] = x + 3;
			WinSeq[3][1] = y + 3;
			WinSeq[4][0] = x + 4;
			WinSeq[4][1] = y + 4;
			break;
		case 3:
			WinSeq[1][0] = x - 1;
			WinSeq[1][1] = y + 1;
			WinSeq[2][0] = x - 2;
			WinSeq[2][1] = y + 2;
			WinSeq[3][0] = x - 3;
			WinSeq[3][1] = y + 3;
			WinSeq[4][0] = x - 4;
			WinSeq[4][1] = y + 4;
			break;
		}
	}

	/**
	 * Looks for five equal marks by taking every MARKX or MARKO square in the bounding box widened
	 * by four and stepping four squares along each of four directions. The opposite directions are
	 * not needed, because the scan also visits the other end of each line. Returns the winning
	 * mark, or 0. Only with action 1 does it also stop the game, save the line and set
	 * picturestatus and GomokuMain.GameState.
	 */
	static int ChkWin(int action) {
		int i = 0, j = 0, x = 0, y = 0, k = 0;

		int fx[] = { 1, 0, 1, -1 };

		int fy[] = { 0, 1, 1, 1 };

		for (i = startx - 4; i < endx + 4; i++)
			for (j = starty - 4; j < endy + 4; j++)
				if ((Board[i][j][0] > EMPTY) && (Board[i][j][0] != EDGE))
				for (k = 0; k < 4; k++)
				{
					x = i;
					y = j;
					// five equal marks in a row along direction k
					if (Board[x + 1 * fx[k]][y + 1 * fy[k]][0] == Board[i][j][0]
							&& S(x + 2 * fx[k], y + 2 * fy[k]) == Board[i][j][0]
							&& S(x + 3 * fx[k], y + 3 * fy[k]) == Board[i][j][0]
							&& S(x + 4 * fx[k], y + 4 * fy[k]) == Board[i][j][0])
					{
						// action 1 also records the result of the game
						if (action == 1) {
							// WAITING makes RunAI skip the computer's reply after a winning player
							// move.
							status = WAITING;

							SaveWinningSeq(x, y, k);

							// MARKX is the player, so YOUWON and GAME_STATE_PLAYER_WIN mean the
							// player won, and YOULOST and GAME_STATE_COMP_WIN mean the computer won.
							if (Board[i][j][0] == MARKX)
							{
								picturestatus = YOUWON;

								GomokuMain.GameState = GomokuMain.GAME_STATE_PLAYER_WIN;
							} else
							{
								picturestatus = YOULOST;

								GomokuMain.GameState = GomokuMain.GAME_STATE_COMP_WIN;
							}
						}

						// Returns at the first five found, so at most one winning line is saved.
						return (Board[i][j][0]);
					}
				}

		return (0);
	}

	/**
	 * Get the next play from the player
	 * 
	 * @return true if the player made a valid move return false otherwise.
	 */
	static boolean yourMove(int x, int y) {
		// Coordinates are 1-based. Squares 0 and width plus 1 hold the EDGE frame, so they are
		// rejected here along with anything beyond them.
		if (x < 1 || x > GomokuView.BoardWidth || y < 1 || y > GomokuView.BoardHeight) {
			return (false);
		} else {

			// A square taken by either side makes the move invalid and leaves the board unchanged.
			if (Board[x][y][0] != EMPTY)
				return (false);

			MakeMark(x, y, MARKX);
			lastPlayerMoveX = x;
			lastPlayerMoveY = y;
		}

		return true;
	}

	/**
	 * Bounds-checked read of Board. Any coordinate outside 0..31 counts as EDGE, so the pattern
	 * checks can look four squares past the bounding box without leaving the array.
	 */
	static int S(int a, int b) {
		if (a < 0 || b < 0 || a > 31 || b > 31)
			return EDGE;

		return Board[a][b][0];
	}

	/**
	 * Analyze the board
	 * 
	 * @param board_val
	 *            Board value to evaluate (MARKX or MARKO)
	 * @param degree
	 *            weight of the points added to PointBoard
	 * 
	 * @return evaluation score for marks configurations on board
	 */

	static final int FOUR = 12000;

	/**
	 * Pattern weights added by Analyze. An open four (FOUR) outweighs a four blocked at one end
	 * (FOURBLOCK) more than twenty-six times over.
	 */
	static final int THREE = 500;

	static final int THREEHOLE = 450;

	static final int TWO = 50;

	static final int TWOHOLE = 45;

	static final int TWOBLOCK = 3;

	static final int FOURBLOCK = 450;

	static final int THREEBLOCK = 40;

	static final int FOURBLOCKHOLE = 400;

	static final int FIVE = 80000;

	/**
	 * Rates every empty square in the widened bounding box as a move for board_val. From each
	 * square it looks along eight directions, up to four steps ahead and three behind, and adds
	 * one pattern weight per match. Each weight goes unscaled into the returned score and,
	 * multiplied by degree, into PointBoard for that square, so repeated calls add up in
	 * PointBoard. A blocked square is anything neither board_val nor EMPTY, which includes the
	 * opponent's marks and EDGE.
	 */
	static int Analyze(char board_val, float degree) {
		int i, j, k = 0, score;

		int[] fx = { 1, -1, 0, 0, 1, -1, 1, -1 };

		int[] fy = { 0, 0, 1, -1, 1, 1, -1, -1 };

		// multiplier that grows with each blocked pattern found at a square
		int[][] fsetone = new int[32][32];

		// fsetone starts at 1 on every call, so the multiplier only compounds blocked patterns
		// found within this one analysis.
		for (i = 0; i < 32; i++)
			for (j = 0; j < 32; j++)
				fsetone[i][j] = 1;

		score = 0;

		for (i = startx - 4; i < endx + 4; i++)
			for (j = starty - 4; j < endy + 4; j++)
				if ((S(i, j) == EMPTY))
				{
					// look at the marks along each of the 8 directions from the empty square
					for (k = 0; k < 8; k++) {

						// The branches below handle board_val at +1: they count how many marks
						// follow and whether each end is empty or blocked.
						if ((S(i + 1 * fx[k], j + 1 * fy[k]) == board_val)) {
							if ((S(i + 2 * fx[k], j + 2 * fy[k]) == board_val)) {
								if ((S(i + 3 * fx[k], j + 3 * fy[k]) == board_val)) {
									if ((S(i + 4 * fx[k], j + 4 * fy[k]) == board_val)) {

										score = score + FIVE;
										// PointBoard is int, so the compound assignment casts the
										// float sum back to int and drops any fraction.
										PointBoard[i][j] += FIVE * degree;
									}
									else if ((S(i + 4 * fx[k], j + 4 * fy[k]) == EMPTY)) {
										if ((S(i - 1 * fx[k], j - 1 * fy[k]) == board_val)) {
											score += FIVE;
											PointBoard[i][j] += FIVE * degree;
										}
										else if ((S(i - 1 * fx[k], j - 1
												* fy[k]) == EMPTY)) {
											// Marks at +1..+3, with -1 and +4 both empty: playing
											// here makes an open four.
											score += FOUR;
											PointBoard[i][j] += FOUR * degree;
										}
										else {

											// A four blocked at one end. Each further blocked
											// pattern at the same square weighs once more, e.g.
											// FOURBLOCK with degree 1 adds 450 the first time and
											// 900 the second.
											score += FOURBLOCK;
											PointBoard[i][j] += FOURBLOCK
													* degree
													* fsetone[i][j];
											fsetone[i][j]++;
										}
									}
									else if ((S(i - 1 * fx[k], j - 1 * fy[k]) == board_val)) {
										score += FIVE;
										PointBoard[i][j] += FIVE * degree;
									}
									else if ((S(i - 1 * fx[k], j - 1 * fy[k]) == EMPTY)) {
										score += FOURBLOCK;
										PointBoard[i][j] += FOURBLOCK * degree
												* fsetone[i][j];
										fsetone[i][j]++;
									}
								}
								else if ((S(i + 3 * fx[k], j + 3 * fy[k]) == EMPTY)) {
									// Marks at +1 and +2 with +3 and -1 empty: an open three.
									if ((S(i - 1 * fx[k], j - 1 * fy[k]) == EMPTY)) {
										score += THREE;
										PointBoard[i][j] += THREE * degree;
									}
									else if ((S(i - 1 * fx[k], j - 1 * fy[k]) == board_val)) {
										// A mark at -1 joins +1 and +2 into four, and -2 decides
										// whether that four is open, five or blocked.
										if ((S(i - 2 * fx[k], j - 2 * fy[k]) == EMPTY)) {
											score += FOUR;
											PointBoard[i][j] += FOUR * degree;
										}
										else if ((S(i - 2 * fx[k], j - 2 * fy[k]) == board_val)) {
											// With two marks on each side, the same five can also
											// be matched from the opposite direction, so each
											// match adds half of FIVE.
											score += FIVE / 2;
											PointBoard[i][j] += FIVE * degree / 2;
										}
										else {
											score += FOURBLOCK;
											PointBoard[i][j] += FOURBLOCK
													* degree * fsetone[i][j];
											fsetone[i][j]++;
										}
									}
									else if ((S(i + 4 * fx[k], j + 4 * fy[k]) == EMPTY)) {
										// -1 is blocked, so the three from here to +2 can only
										// grow through +3 and +4.
										score += THREEBLOCK;
										// Fractions are lost here: THREEBLOCK with degree 0.33
										// gives 13.2, which adds 13.
										PointBoard[i][j] += THREEBLOCK * degree;
									}
									else if ((S(i + 4 * fx[k], j + 4 * fy[k]) == board_val)) {
										score += FOURBLOCKHOLE;
										PointBoard[i][j] += FOURBLOCKHOLE * degree
												* fsetone[i][j];
										fsetone[i][j]++;
									}
								}
								else if ((S(i - 1 * fx[k], j - 1 * fy[k]) == EMPTY)) {
									if ((S(i - 2 * fx[k], j - 2 * fy[k]) == EMPTY)) {
										score += THREEBLOCK;
										PointBoard[i][j] += THREEBLOCK * degree;
									}
									else if ((S(i - 2 * fx[k], j - 2 * fy[k]) == board_val)) {
										score += FOURBLOCKHOLE;
										PointBoard[i][j] += FOURBLOCKHOLE
												* degree * fsetone[i][j];
										fsetone[i][j]++;
									}
								}
								else if ((S(i - 1 * fx[k], j - 1 * fy[k]) == board_val)) {
									if ((S(i - 2 * fx[k], j - 2 * fy[k]) == EMPTY)) {
										score += FOURBLOCK;
										PointBoard[i][j] += FOURBLOCK
												* degree * fsetone[i][j];
										fsetone[i][j]++;
									}
									else if ((S(i - 2 * fx[k], j - 2 * fy[k]) == board_val)) {
										score += FIVE / 2;
										PointBoard[i][j] += FIVE * degree / 2;
									}
								}
							}
							else if ((S(i + 2 * fx[k], j + 2 * fy[k]) == EMPTY)) {

								// A mark at +1 and then a gap at +2. The branches below look
								// behind and further ahead for marks that form broken threes and
								// fours.
								if ((S(i - 1 * fx[k], j - 1 * fy[k]) == EMPTY)) {
									if ((S(i - 2 * fx[k], j - 2 * fy[k]) == board_val)) {
										if ((S(i - 3 * fx[k], j - 3 * fy[k]) == EMPTY)) {
											score += THREEHOLE;
											PointBoard[i][j] += THREEHOLE * degree;
										} else if ((S(i - 3 * fx[k], j - 3 * fy[k]) == board_val)) {
											score += FOURBLOCKHOLE;
											PointBoard[i][j] += FOURBLOCKHOLE
													* degree * fsetone[i][j];
											fsetone[i][j]++;
										} else {
											score += THREEBLOCK;
											PointBoard[i][j] += THREEBLOCK * degree;
										}
									}
									else if ((S(i - 2 * fx[k], j - 2 * fy[k]) == EMPTY)) {
										if ((S(i + 3 * fx[k], j + 3 * fy[k]) == EMPTY)) {
											score += TWO;
											PointBoard[i][j] += TWO * degree;
										} else if ((S(i + 3 * fx[k], j + 3 * fy[k]) == board_val)) {
											if ((S(i + 4 * fx[k], j + 4 * fy[k]) == EMPTY)) {
												score += THREEHOLE;
												PointBoard[i][j] += THREEHOLE * degree;
											} else if ((S(i + 4 * fx[k], j + 4 * fy[k]) == board_val)) {
												score += FOURBLOCKHOLE;
												PointBoard[i][j] += FOURBLOCKHOLE
														* degree * fsetone[i][j];
												fsetone[i][j]++;
											} else {
												score += THREEBLOCK;
												PointBoard[i][j] += THREEBLOCK * degree;
											}
										} else {
											score += TWO;
											PointBoard[i][j] += TWO * degree;
										}
									}
									else if ((S(i + 3 * fx[k], j + 3 * fy[k]) == EMPTY)) {
										score += TWO;
										PointBoard[i][j] += TWO * degree;
									}
									else if ((S(i + 3 * fx[k], j + 3 * fy[k]) == board_val)) {
										if ((S(i + 4 * fx[k], j + 4 * fy[k]) == EMPTY)) {
											score += THREEHOLE;
											PointBoard[i][j] += THREEHOLE * degree;
										} else if ((S(i + 4 * fx[k], j + 4 * fy[k]) == board_val)) {
											score += FOURBLOCKHOLE;
											PointBoard[i][j] += FOURBLOCKHOLE
													* degree * fsetone[i][j];
											fsetone[i][j]++;
											fsetone[i][j]++;
										} else {
											score += THREEBLOCK;
											PointBoard[i][j] += THREEBLOCK * degree;
										}
									}
								}

								else if ((S(i - 1 * fx[k], j - 1 * fy[k]) == board_val)) {

									if ((S(i - 2 * fx[k], j - 2 * fy[k]) != board_val)) {
										if ((S(i - 2 * fx[k], j - 2 * fy[k]) == EMPTY)) {
											// Marks at -1 and +1, with -2 and +2 empty, form an
											// open three centred here. The opposite direction
											// matches it too, so each match adds half of THREE.
											score += THREE / 2;
											PointBoard[i][j] += THREE * degree / 2;
										}
										else if ((S(i + 3 * fx[k], j + 3 * fy[k]) == EMPTY)) {
											score += THREEBLOCK;
											PointBoard[i][j] += THREEBLOCK * degree;
										}
										else if ((S(i + 3 * fx[k], j + 3 * fy[k]) == board_val)) {
											score += FOURBLOCKHOLE;
											PointBoard[i][j] += FOURBLOCKHOLE
													* degree;
										}
									}
								}

								else if ((S(i + 3 * fx[k], j + 3 * fy[k]) == EMPTY)) {
									if ((S(i + 4 * fx[k], j + 4 * fy[k]) == EMPTY)) {
										score += TWOBLOCK;
										PointBoard[i][j] += TWOBLOCK * degree;
									}
									else if ((S(i + 4 * fx[k], j + 4 * fy[k]) == board_val)) {
										score += TWOBLOCK;
										PointBoard[i][j] += TWOBLOCK * degree;
									}
								}
								else if ((S(i + 3 * fx[k], j + 3 * fy[k]) == board_val)) {
									if ((S(i + 4 * fx[k], j + 4 * fy[k]) == EMPTY)) {
										score += THREEBLOCK;
										PointBoard[i][j] += THREEBLOCK * degree;
									}
									else if ((S(i + 4 * fx[k], j + 4 * fy[k]) == board_val)) {
										score += FOURBLOCKHOLE;
										PointBoard[i][j] += FOURBLOCKHOLE * degree
												* fsetone[i][j];
										fsetone[i][j]++;
									}
								}
							}
							else if ((S(i - 1 * fx[k], j - 1 * fy[k]) == EMPTY)) {
								if ((S(i - 2 * fx[k], j - 2 * fy[k]) == board_val)) {
									if ((S(i - 3 * fx[k], j - 3 * fy[k]) == EMPTY)) {
										score += THREEBLOCK;
										PointBoard[i][j] += THREEBLOCK * degree;
									}
									else if ((S(i - 3 * fx[k], j - 3 * fy[k]) == board_val)) {
										score += FOURBLOCKHOLE;
										PointBoard[i][j] += FOURBLOCKHOLE * degree
												* fsetone[i][j];
										fsetone[i][j]++;
									}
								}
								else if ((S(i - 2 * fx[k], j - 2 * fy[k]) == EMPTY)) {
									if ((S(i - 3 * fx[k], j - 3 * fy[k]) == EMPTY)) {
										score += TWOBLOCK;
										PointBoard[i][j] += TWOBLOCK * degree;
									} else if ((S(i - 3 * fx[k], j - 3 * fy[k]) == board_val)) {
										score += TWOBLOCK;
										PointBoard[i][j] += TWOBLOCK * degree;
									}
								}
							}
						}

						else if ((S(i + 1 * fx[k], j + 1 * fy[k]) == EMPTY)
								&& (S(i + 2 * fx[k], j + 2 * fy[k]) == board_val)) {
							// A gap at +1 before a mark at +2. Open at both ends it scores
							// TWOHOLE; the other cases score less unless +3 adds a third mark.
							if ((S(i - 1 * fx[k], j - 1 * fy[k]) == EMPTY)
									&& (S(i + 3 * fx[k], j + 3 * fy[k]) == EMPTY)) {
								score += TWOHOLE;
								PointBoard[i][j] += TWOHOLE * degree;
							} else if ((S(i - 1 * fx[k], j - 1 * fy[k]) != board_val)) {
								if ((S(i + 3 * fx[k], j + 3
										* fy[k]) == board_val)) {
									if ((S(i - 1 * fx[k], j - 1
											* fy[k]) != board_val)) {
										if ((S(i - 1 * fx[k], j - 1
												* fy[k]) == EMPTY)) {
											if ((S(i + 4 * fx[k], j + 4
													* fy[k]) == EMPTY)) {
												score += THREEHOLE;

												PointBoard[i][j] += THREEHOLE
														* degree;
											} else if ((S(i + 4 * fx[k], j + 4
													* fy[k]) == board_val)) {
												score += FOURBLOCKHOLE;

												PointBoard[i][j] += FOURBLOCKHOLE
														* degree
														* fsetone[i][j];
												fsetone[i][j]++;
											} else
											{
												score += THREEBLOCK;
												PointBoard[i][j] += THREEBLOCK
														* degree;
											}
										}
										else
										{
											score += THREEBLOCK;
											PointBoard[i][j] += THREEBLOCK * degree;
										}
									}
								}
								else if ((S(i - 1 * fx[k], j - 1
										* fy[k]) == EMPTY)) {
									score += TWOBLOCK;
									PointBoard[i][j] += TWOBLOCK * degree;
								} else {
									score += TWOBLOCK;
									PointBoard[i][j] += TWOBLOCK * degree;
								}
							}
						}
						else if ((S(i + 1 * fx[k], j + 1 * fy[k]) == EMPTY)
								&& (S(i + 2 * fx[k], j + 2 * fy[k]) == EMPTY)
								&& (S(i + 3 * fx[k], j + 3 * fy[k]) == board_val)) {
							// Two empty squares before the mark at +3 make at most a two with
							// holes.
							if ((S(i - 1 * fx[k], j - 1 * fy[k]) == EMPTY)
									&& (S(i + 4 * fx[k], j + 4 * fy[k]) == EMPTY)) {
								score += TWOHOLE;
								PointBoard[i][j] += TWOHOLE * degree;
							} else if ((S(i - 1 * fx[k], j - 1 * fy[k]) != board_val)) {
								if ((S(i + 4 * fx[k], j + 4 * fy[k]) == board_val)) {
									if ((S(i - 1 * fx[k], j - 1 * fy[k]) == EMPTY)) {
										score += TWOHOLE;
										PointBoard[i][j] += TWOHOLE * degree;
									} else if ((S(i - 1 * fx[k], j - 1 * fy[k]) != board_val)) {
										score += TWOBLOCK;
										PointBoard[i][j] += TWOBLOCK * degree;
									}
								} else if ((S(i - 1 * fx[k], j - 1 * fy[k]) == EMPTY)) {
									score += TWOBLOCK;
									PointBoard[i][j] += TWOBLOCK * degree;
								} else {
									score += TWOBLOCK;
									PointBoard[i][j] += TWOBLOCK * degree;
								}
							}
						}
					}
				}

		// The score counts each matched pattern once at full weight, whatever degree is, and
		// ComputerMove compares these totals between the two sides.
		return (score);

	}

	/**
	 * Mark a square for a player
	 * 
	 * @param x
	 *            x-corrdinate
	 * @param y
	 *            y-corrdinate
	 * @param val
	 *            mark value (MARKX, MARKO)
	 */

	static void MakeMark(int x, int y, char val) {
		// Widens the box to include (x, y) before clamping. A mark at x = 2 sets startx to 2,
		// which the clamp raises to 4, yet the scans starting at startx - 4 = 0 still reach it.
		if (x < startx)
			startx = x;

		if (x > endx)
			endx = x;

		if (y < starty)
			starty = y;

		if (y > endy)
			endy = y;

		if (startx < 4)
			startx = 4;

		if (starty < 4)
			starty = 4;

		if (endx > 27)
			endx = 27;

		if (endy > 27)
			endy = 27;

		// The mark is written without a check; yourMove checks for range and an empty square
		// before calling.
		Board[x][y][0] = val;
	}

	/**
	 * Chooses the computer's reply in three Analyze passes. The first two each start from a
	 * cleared PointBoard and give total scores for the computer and for the player. The second
	 * also leaves the player's ratings in PointBoard, so squares that would block the player rank
	 * high. The third adds the computer's own ratings on top, scaled by its score relative to the
	 * player's, and the best empty square is then played and recorded.
	 */
	static void ComputerMove() {

		// -300000 is below any rating, so the first empty board square scanned is always taken as
		// the starting best.
		int[] maxx = { -300000, -300000 }, ax = { 1, 1 }, ay = { 1, 1 };

		int i, j, scorecomputer, scoreplayer;

		// Analyze only adds to PointBoard, so it has to start from zero.
		for (i = 1; i < 31; i++)
			for (j = 1; j < 31; j++)
				PointBoard[i][j] = 0;

		scorecomputer = Analyze(MARKO, 1);

		// Cleared again so the computer ratings from the first pass, which are needed only for
		// scorecomputer, do not carry over.
		for (i = 1; i < 31; i++)
			for (j = 1; j < 31; j++)
				PointBoard[i][j] = 0;

		scoreplayer = Analyze(MARKX, 1);

		// the computer's own patterns are weighted by how it compares to the player
		if (scoreplayer != 0) {
			// For example, scorecomputer 1000 and scoreplayer 2000 give a weight of 1000 / 2000 *
			// 3.5 = 1.75. When the player has no patterns at all, the fixed weight 10 is used.
			Analyze(MARKO, (float) ((float) scorecomputer / scoreplayer * 3.5));
		} else {
			Analyze(MARKO, 10);
		}

		// Scans from startx - 4 to endx + 3, the same area Analyze rated. The width and height
		// checks keep out the EMPTY squares beyond the frame, which the EDGE test alone would not
		// catch.
		for (i = (startx - 3) - 1; i < (endx + 3) + 1; i++)
			for (j = (starty - 3) - 1; j < (endy + 3) + 1; j++) {

				// pick the highest rated empty square of the board, ties are broken at random
				if (Board[i][j][0] == EMPTY && i <= GomokuView.BoardWidth && j <= GomokuView.BoardHeight
						&& (PointBoard[i][j] > maxx[0] || (PointBoard[i][j] == maxx[0] && Math.random() < 0.5))) {

					// A tie replaces the current best with probability one half, so among several
					// equal squares the later ones in the scan are more likely to be kept.
					maxx[0] = PointBoard[i][j];

					ax[0] = i;

					ay[0] = j;

				}
			}
		// Goes through MakeMark so the bounding box covers the new mark before RunAI calls ChkWin.
		MakeMark(ax[0], ay[0], MARKO);
		lastComputeMoveX = ax[0];
		lastComputeMoveY = ay[0];
	}

	/**
	 * Start a new game
	 */

	public static void NewGame() {
		// Resets all game state for a new round; the frame and the centre mark exist only after
		// this runs.
		int x, y;

		// Clears the whole 32 by 32 layer so that no mark from a previous game survives.
		for (x = 0; x < 32; x++) {
			for (y = 0; y < 32; y++) {
				Board[x][y][0] = EMPTY;
			}
		}
		// EDGE frame on row 0, column 0, row height + 1 and column width + 1, enclosing the
		// squares 1..width by 1..height that yourMove accepts.
		for (x = 0; x < GomokuView.BoardWidth + 2; x++) {
			Board[x][0][0] = EDGE;
		}
		for (y = 0; y < GomokuView.BoardHeight + 2; y++) {
			Board[0][y][0] = EDGE;
		}

		for (x = 0; x < GomokuView.BoardWidth + 2; x++) {
			Board[x][GomokuView.BoardHeight + 1][0] = EDGE;
		}
		for (y = 0; y < GomokuView.BoardHeight + 2; y++) {
			Board[GomokuView.BoardWidth + 1][y][0] = EDGE;
		}

		// The opening mark is set directly instead of through MakeMark, so the bounding box is set
		// by hand below to this one square. With a width and height of 15, it lands on (7, 7).
		Board[GomokuView.BoardWidth / 2][GomokuView.BoardHeight / 2][0] = MARKO;
		picturestatus = PLAYING;
		cleararea = MARKX;
		startx = GomokuView.BoardWidth / 2;
		starty = GomokuView.BoardHeight / 2;
		endx = GomokuView.BoardWidth / 2;
		endy = GomokuView.BoardHeight / 2;
		lastComputeMoveX = lastComputeMoveY = lastPlayerMoveX = lastPlayerMoveY = 0;
		status = PLAYING;
	}

	public static void RunAI(int x, int y) {
		int xx, yy;
		// Converts the pixel position to a cell index by whole-cell division, then adds 1 because
		// row and column 0 are the frame. For example, x = 95 with cells 40 wide gives 2, which is
		// square 3.
		xx = x / GomokuMain.cell_width;
		yy = y / GomokuMain.cell_height;
		if (yourMove(xx + 1, yy + 1)) {

			// The player's move is checked first; a win sets status to WAITING, and the computer
			// does not reply.
			ChkWin(1);
			if (status == PLAYING) {

				ComputerMove();
				ChkWin(1);
			}
		}
	}
}
