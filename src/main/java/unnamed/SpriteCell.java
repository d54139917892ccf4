/*
 * Holds a cell's type, flags, width, height and an int value.
 */
package unnamed;

final class SpriteCell {

    byte type;

    byte flags;

    short width;

    short height;

    int value;

    private SpriteCell() {
    }

    SpriteCell(byte ignored) {
        this();
    }
    
}
