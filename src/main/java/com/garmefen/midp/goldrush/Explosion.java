package com.garmefen.midp.goldrush;

public final class Explosion implements GoldRushConstants
{
static final int[] imgArray = new int[]{12,13,14,15,14};

ExplItem[] buf = new ExplItem[13];
int size;
int pos;
boolean player;

/**
 * Picks a result for a block type and mode. Types 27, 61, 63, 96 and 97 give their own value only
 * in mode 1. Types 28 and 62 give one value for mode 1 and another for mode 2. The listed types
 * give -1, and everything else gives EMPTY.
 */
public static int getExplImage (int type, int x, int y, int imgIdx, Explosion expl, int mode)
{
    switch (type)
    {
        case 27:
            if (mode != 1) return EMPTY;
            return (26);

        case 28:
            switch (mode)
            {
                case 1:
                    return (27);
                case 2:
                    return (26);
                default:
                    return (EMPTY);
            }

        case 29:
        case 30:
        case 31:
        case 86:
        case 87:
        case 92:
        case 93:
        case 94:
        case 95:
        case 98:
        case 99:
            return (-1);

        case 61:
            if (mode != 1) return EMPTY;
            return (60);

        case 62:
            switch (mode)
            {
                case 1:
                    return (61);
                case 2:
                    return (60);
                default:
                    return (EMPTY);
            }

        case 63:
            if (mode != 1) return EMPTY;
            return (26);

        case 96:
            if (mode != 1) return EMPTY;
            return (PICKS);

        case 97:
            if (mode != 1) return EMPTY;
            return (DYNAMITE);
    }
     return EMPTY;
}

}
