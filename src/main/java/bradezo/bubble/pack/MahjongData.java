package bradezo.bubble.pack;

import android.content.Context;

import java.util.Scanner;

/**
 * Board layout of one Mahjong level, read from a text file in res/raw. Each layer is a block of
 * lines, one character per half-cell, and layers are separated by one empty line. A die covers
 * 2×2 half-cells drawn as "12" over "34"; only the '1' (its top-left half-cell) is a place.
 */
public class MahjongData {

	/** Layout of each level, in the order of the level list. */
	static final int[] level = {R.raw.mahjong_pyramid, R.raw.mahjong_bridge, R.raw.mahjong_turtle};

	static class LoadExeption extends Exception {
		LoadExeption(String message) {
			super(message);
		}
	}

	// mLayers[layer][row] holds one character per column.
	private final String[][] mLayers;

	MahjongData(Context context, int n) throws LoadExeption {
		if (n < 0 || n >= level.length)
			throw new LoadExeption("no Mahjong level " + n);
		// With "\A" as the delimiter, next() returns the whole resource as a single token.
		Scanner in = new Scanner(context.getResources().openRawResource(level[n])).useDelimiter("\\A");
		// Layers split only on "\n\n", so the file must use bare LF line endings. With CRLF
		// endings nothing would split.
		String[] layers = in.next().split("\n\n");
		in.close();
		mLayers = new String[layers.length][];
		for (int t = 0; t < layers.length; ++t)
			mLayers[t] = layers[t].split("\n");
	}

	int getLayerCount() {
		return mLayers.length;
	}

	int getLayerWidth() {
		// Width and height come from the first layer alone, so every layer must have that many
		// rows and every row that many characters.
		return mLayers[0][0].length();
	}

	int getLayerHeight() {
		return mLayers[0].length;
	}

	boolean isPlace(int layer, int row, int col) {
		return mLayers[layer][row].charAt(col) == '1';
	}

	// Each layer above the first is drawn one side wall further right and up, so the layer count
	// is always enough room for the walls across and down.
	int getLeftLayerCount() {
		// Example: a three-layer layout reserves three side walls of room to the left and three at
		// the top.
		return mLayers.length;
	}

	int getTopLayerCount() {
		return mLayers.length;
	}
}
