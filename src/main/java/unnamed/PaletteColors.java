/*
 * Maps a palette index to a packed RGB colour. Indices 230 and above give black, 215 to 229 have
 * fixed values, and lower indices are computed from their position in the cube.
 */
package unnamed;

public final class PaletteColors 
{
	public static final int colorFor(int i)
	{
		int red, green, blue;

		if(i >= 230)return 0;

		switch(i) 
		{
		case 225:
			return 12632256;

		case 228:
			return 32768;

		case 224:
			return 15658734;

		case 223:
			return 14540253;

		case 222:
			return 12303291;

		case 221:
			return 11184810;

		case 220:
			return 8947848;

		case 219:
			return 7829367;

		case 218:
			return 5592405;

		case 217:
			return 4473924;

		case 216:
			return 2236962;

		case 215:
			return 1118481;

		case 227:
			return 8388736;

		case 226:
			return 8388608;

		case 229:
			return 32896;
		}
		red = green = blue = 0;

		// remaining indices form a 6-step colour cube
		if(i < 107) 
		{
			// Example: index 20 gives red 255 - 1*51 = 204, green 255 - 2*51 = 153 and blue 255.
			// Indices from 107 start blue at 102.
			red = 255 - i / 18 * 51;
			green = 255 - (i % 6) * 51;
			blue = 255 - (i %18 / 6) * 51;
		} else 
		{
			red = 255- (i - 107) / 18 * 51;
			green = 255 - (i % 6) * 51;
			blue = 102 - (i % 18 / 6) * 51;
		}
		// Packs red into bits 16 to 23, green into bits 8 to 15 and blue into bits 0 to 7.
		return ((red << 8 | green) << 8 | blue);
	}
}
