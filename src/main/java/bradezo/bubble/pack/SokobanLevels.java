/*
 * Holds a fixed set of Sokoban puzzles as text grids, filled once by a static initializer when the
 * class loads. Each entry is one level: an array of rows read top to bottom in the usual Sokoban
 * text notation, where # is wall, @ player, $ box, . goal, + player standing on a goal and space
 * is floor. Apostrophes pad cells outside the walls so the rows of a level line up.
 */
package bradezo.bubble.pack;

import java.util.ArrayList;
import java.util.List;

public class SokobanLevels {

	/**
	 * Levels are appended in the order below, so get(0) returns the one-row corridor and size() is
	 * 28.
	 */
	public static final List<String[]> levels_map = new ArrayList<String[]>();
	static {
	// Player, box and goal share one row: two pushes right move the box from column 2 onto the
	// goal in column 4.
	levels_map.add( new String[]{
		"######",
		"#@$ .#",
		"######"} );
	// Two boxes sit two rows below two goals; each is pushed straight up twice.
	levels_map.add( new String[]{
		"######",
		"# .. #",
		"#    #",
		"# $$ #",
		"# @  #",
		"######"} );
	// First grid with a '+', where the player starts on its only goal, and with apostrophe padding
	// that keeps each row at six characters.
	levels_map.add( new String[]{
		"'#####",
		"'#+  #",
		"###  #",
		"#  $ #",
		"#   ##",
		"#####'"} );
	levels_map.add( new String[]{
		"######'",
		"#.#@ ##",
		"#     #",
		"# $#  #",
		"#  #  #",
		"#######"} );
	levels_map.add( new String[]{
		"''#####",
		"###   #",
		"#  @  #",
		"#   ###",
		"### $ #",
		"'#.   #",
		"'######"} );
	levels_map.add( new String[]{
		"#######",
		"#    .#",
		"# @ $ #",
		"## ####",
		"#     #",
		"#     #",
		"####  #",
		"'''####"} );
	levels_map.add( new String[]{
		"''######",
		"''#  + #",
		"###  $ #",
		"#  # ###",
		"#  #   #",
		"#      #",
		"##  #  #",
		"'#######"} );
	levels_map.add( new String[]{
		"''######",
		"''#  . #",
		"''# $#@#",
		"''## ###",
		"####   #",
		"#      #",
		"#   #  #",
		"########"} );
	levels_map.add( new String[]{
		"#####'",
		"#. @#'",
		"##$ #'",
		"#  ###",
		"#    #",
		"##   #",
		"'#####"} );
	levels_map.add( new String[]{
		"''#####",
		"###   #",
		"#.#   #",
		"# #  ##",
		"# #@ #'",
		"#   $#'",
		"#    #'",
		"######'"} );
	levels_map.add( new String[]{
		"######''",
		"#  #.###",
		"#  # @ #",
		"#  #   #",
		"##  $  #",
		"#   #  #",
		"#   ####",
		"#####'''"} );
	// The box starts directly above the goal the player stands on.
	levels_map.add( new String[]{
		"'#######'",
		"##  #  ##",
		"# $     #",
		"# +###  #",
		"###### ##",
		"#   ##  #",
		"#       #",
		"#####  ##",
		"''''####'"} );
	levels_map.add( new String[]{
		"##########",
		"#  .     #",
		"# $      #",
		"####### ##",
		"#   # # ##",
		"#   ### @#",
		"##       #",
		"'#  ##  ##",
		"'########'"} );
	levels_map.add( new String[]{
		"''######''",
		"''#.   ###",
		"#####    #",
		"#@  # #  #",
		"#        #",
		"#  # #   #",
		"####   $ #",
		"'''#  ####",
		"'''####'''"} );
	levels_map.add( new String[]{
		"''''''###'",
		"#######.#'",
		"#  ##   ##",
		"#  # @   #",
		"#      # #",
		"##    #  #",
		"##  # $  #",
		"#  ###   #",
		"#       ##",
		"##  #   #'",
		"'########'"} );
	levels_map.add( new String[]{
		"''''######",
		"''''# .  #",
		"''''#$#  #",
		"'####    #",
		"##  #    #",
		"#   #   ##",
		"#      ###",
		"######   #",
		"'''#   @ #",
		"'''#   ###",
		"'''#####''"} );
	levels_map.add( new String[]{
		"'######''",
		"'#.  @###",
		"'###    #",
		"'''#    #",
		"##### # #",
		"#   #   #",
		"#    $ ##",
		"######  #",
		"'''''#  #",
		"'''''#  #",
		"'''''####"} );
	// From this entry to the last, each level has two boxes and two goals, counting a '+' as a
	// goal; the entries before it from the third on hold one box each.
	levels_map.add( new String[]{
		"######",
		"# @  #",
		"#  $ #",
		"### $#",
		"#.  .#",
		"######"} );
	levels_map.add( new String[]{
		"#######",
		"#. #  #",
		"#  #  #",
		"#@$   #",
		"#. $ ##",
		"######'"} );
	levels_map.add( new String[]{
		"######'",
		"#. . #'",
		"#  #$##",
		"#     #",
		"#  #$@#",
		"#  #  #",
		"#######"} );
	levels_map.add( new String[]{
		"''#####",
		"'##  .#",
		"'#  + #",
		"##$   #",
		"#  $###",
		"# #  #'",
		"#    #'",
		"######'"} );
	levels_map.add( new String[]{
		"'#######",
		"'#  # @#",
		"##  # .#",
		"#   $  #",
		"#  #$  #",
		"#  # . #",
		"########"} );
	levels_map.add( new String[]{
		"'####''''",
		"'#  ####'",
		"'# $#  #'",
		"##     ##",
		"#  $# . #",
		"#.  #   #",
		"##@###  #",
		"'###'####"} );
	levels_map.add( new String[]{
		"''#######",
		"'##   #.#",
		"'# $ @# #",
		"'#  ##  #",
		"###     #",
		"#    ## #",
		"#  $   .#",
		"#########"} );
	levels_map.add( new String[]{
		"######'''",
		"#.   ###'",
		"##     ##",
		"'##    .#",
		"'####  $#",
		"##  ##  #",
		"# $     #",
		"#  ##  ##",
		"#@ #####'",
		"####'''''"} );
	levels_map.add( new String[]{
		"'''''####'",
		"######  #'",
		"#       #'",
		"#  #### #'",
		"##$  ## #'",
		"'#    $@##",
		"'## .#   #",
		"''##.#   #",
		"'''#######"} );
	levels_map.add( new String[]{
		"####'''####",
		"#  ##### .#",
		"#     ##  #",
		"#     #   #",
		"#### ##   #",
		"'# $$#### #",
		"'#        #",
		"'#  @    .#",
		"'##########"} );
	// Largest grid, 11 rows of 11 characters, with the player starting on one of its two goals.
	levels_map.add( new String[]{
		"####'''''''",
		"#  ########",
		"#         #",
		"#    # #  #",
		"###      ##",
		"#  #     #'",
		"#+  ##  $#'",
		"#   ###  #'",
		"##  $    #'",
		"'# .###  #'",
		"'####'####'"} );
	}
	
}
