/**
 * Базовый класс для объектов игры.
 *
 */
public abstract class Actor {

    // позиция x объекта
    int x;
    // позиция y объекта
    int y;
    // "половинная ширина" объекта для столкновений
    short halfWidth;
    // "половинная высота" объекта для столкновений
    short halfHeight;
    // горизонтальная скорость
    short dx;
    // вертикальная скорость
    short dy;
    byte kind;
    byte state;
    byte damage;

    /**
     * Проверка, вышел ли объект за пределы игрового поля
     * (17600 x 20800) с любой стороны.
     *
     * @return true, если объект вышел за границы, и false - в противном случае
     */
    public final boolean isOutOfBounds() {
        // The left, top and bottom tests include the half size, so the object must be fully past
        // those edges; the right edge is tested on x alone.
        if (x + halfWidth < 0) return true;
        if (x > 17600) return true;
        if (y + halfHeight < 0) return true;
        if (y - halfHeight > 20800) return true;
        return false;
    }

    /**
     * Проверка, вышел ли объект за выбранные границы игрового поля.
     *
     * @param edges набор границ в виде битов:
     * бит 0 - левая, бит 1 - верхняя, бит 2 - нижняя, бит 3 - правая.
     * @return true, если объект вышел за границы, и false в противном случае
     */
    public final boolean isOutsideEdges(int edges) {
        // Passing 15 checks all four edges, like isOutOfBounds; passing 0 always returns false.
        if ((edges & 1) == 1 && x + halfWidth < 0)
            return true;
        if ((edges >>> 1 & 1) == 1 && y + halfHeight < 0) 
            return true;
        if ((edges >>> 2 & 1) == 1 && y - halfHeight > 20800) 
            return true;
        if ((edges >>> 3 & 1) == 1 && x > 17600) 
            return true;
        return false;
    }

    /**
     * Проверка на столкновение this с "obj".
     *
     * @param obj An Actor to test for collision with
     * @return true если объекты сталкиваются, и false - в противном случае
     */
    public final boolean collidesWith(Actor obj) {
        int dx = Math.abs(this.x - obj.x);
        int dy = Math.abs(this.y - obj.y);
        int hw = this.halfWidth + obj.halfWidth;
        int hh = this.halfHeight + obj.halfHeight;
        // The comparison is strict, so boxes that only touch do not collide. With half widths of 5
        // and 5, centres 10 apart miss and centres 9 apart hit.
        if (dx < hw && dy < hh) return true;
        return false;
    }

    /**
     * Направить движение к цели.
     * Скорость speed раскладывается по направлению к цели и записывается в dx, dy.
     * Если объект совпадает с целью, он движется влево.
     *
     * @param speed скорость движения
     * @param target An Actor, к которому направляется движение
     */
    public final void aimAt(int speed, Actor target) {
        int dx = target.x - this.x;
        int dy = target.y - this.y;
        // With both actors inside the 17600 x 20800 field, the sum of squares is at most
        // 742400000, which still fits in an int.
        int length = GameCanvas.isqrt(dx*dx + dy*dy);
        // Avoids division by zero when the target is at the same point.
        if (length == 0) {
            this.dx = (short) (-speed);
            this.dy = 0;
        } else {
            // Integer division truncates toward zero. Speed 10 toward an offset of (3, 4) with
            // length 5 gives (6, 8).
            this.dx = (short) (speed * dx / length);
            this.dy = (short) (speed * dy / length);
        }
    }

    /**
     * Получить набор параметров для объекта заданного типа.
     *
     * @param kind байт, определяющий тип создаваемого объекта
     * @return Значения параметров или null для неизвестного типа
     */
    protected static int[] getAttributes(byte kind) {
        int[] stats = null;
        // Kinds 0 to 9 give 8 values, while kinds 10 to 13 and 100 add further pairs, so the
        // length depends on the kind. Each call builds a new array.
        switch (kind) {
            case 0:
                stats = new int[] {7, 6, 4, 0, 2, 5, -9, 4};
                break;
            case 1:
                stats = new int[] {13, 5, 4, 0, 5, 5, -19, 1};
                break;
            case 2:
                stats = new int[] {18, 6, 4, 0, 5, 5, -21, 2};
                break;
            case 3:
                stats = new int[] {13, 7, 4, 0, 5, 5, -20, -2};
                break;
            case 4:
                stats = new int[] {12, 6, 4, 0, 5, 5, -17, 0};
                break;
            case 5:
                stats = new int[] {19, 8, 4, 0, 5, 5, -26, -1};
                break;
            case 6:
                stats = new int[] {7, 12, 3, 0, 5, 100, -10, 1};
                break;
            case 7:
                stats = new int[] {6, 12, 3, 0, 5, 50, -11, 3};
                break;
            case 8:
                stats = new int[] {22, 5, 3, 0, 5, 70, -15, 3};
                break;
            case 9:
                stats = new int[] {7, 15, 3, 0, 5, 250, -8, 2};
                break;
            case 10:
                stats = new int[] {11, 23, 3, 0, 5, 200, -10, 3, -12, -12};
                break;
            case 11:
                stats = new int[] {25, 6, 3, 0, 5, 200, -29, 3, -30, -9, -25, 0};
                break;
            case 12:
                stats = new int[] {36, 10, 3, 0, 5, 250, -35, 8, -35, -3, -29, -11};
                break;
            case 13:
                stats = new int[] {30, 14, 3, 0, 5, 300, -39, 10, -39, -11, -28, 0, -22, 23, -16, -13};
                break;
            case 100:
                stats = new int[] {23, 6, 2, 0, 5, 20, 25, -1, 25, -1};
                break;
            default:
                break;
        }
        return stats;
    }

    /**
     * Получить наборы байтовых троек для объекта заданного типа.
     *
     * @param kind байт, определяющий тип создаваемого объекта
     * @return Массив троек байтов или null для неизвестного типа
     */
    protected static byte[][] getPartData(byte kind) {
        byte[][] rows = null;
        // Kinds 10 to 13 return several triples and the others return one. Each call allocates new
        // arrays.
        switch (kind) {
            case 0:
                rows = new byte[][] {{7,2,8}};
                break;
            case 1:
                rows = new byte[][] {{9,2,7}};
                break;
            case 2:
                rows = new byte[][] {{6,2,9}};
                break;
            case 3:
                rows = new byte[][] {{8,2,8}};
                break;
            case 4:
                rows = new byte[][] {{8,2,10}};
                break;
            case 5:
                rows = new byte[][] {{7,2,7}};
                break;
            case 6:
                rows = new byte[][] {{10,2,9}};
                break;
            case 7:
                rows = new byte[][] {{7,2,10}};
                break;
            case 8:
                rows = new byte[][] {{9,2,8}};
                break;
            case 9:
                rows = new byte[][] {{8,2,9}};
                break;
            case 10:
                rows = new byte[][] {{10,2,10}, {10,2,9}};
                break;
            case 11:
                rows = new byte[][] {{10,2,12}, {8,2,15}, {7,2,11}};
                break;
            case 12:
                rows = new byte[][] {{7,2,10}, {10,2,11}, {6,2,12}};
                break;
            case 13:
                rows = new byte[][] {{6,2,8}, {7,2,8}, {8,2, 12}, {9,2,12}, {10,2,12}};
                break;
            case 100:
                rows = new byte[][] {{3,10,12}};
                break;
            default:
                break;
        }
        return rows;
    }

    /**
     * Получить смещение по x, на котором появляется пуля заданного типа.
     *
     * @param kind тип пули
     * @return Смещение в сотых долях пикселя, 0 для прочих типов
     */
    protected static int getBulletOffset(int kind) {
        // This method takes an int, while the other lookups take a byte.
        int offset = 0;
        switch (kind) {
            case 0:
            case 1:
            case 2:
                offset = 12;
                break;
            case 3:
            case 4:
                offset = 10;
                break;
            case 5:
                offset = 4;
                break;
            case 6:
            case 7:
            case 8:
                offset = 4;
                break;
            case 9:
                offset = 3;
                break;
            case 10:
                offset = 4;
                break;
            case 11:
                offset = 10;
                break;
            case 12:
                offset = 5;
                break;
            default:
                break;
        }
        // Base values are scaled by 100, so kind 5 gives 400 and kind 11 gives 1000. Kind 13, kind
        // 100 and every unlisted kind give 0.
        return 100 * offset;
    }
}
