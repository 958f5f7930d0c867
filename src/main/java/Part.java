/**
 * One weapon of a unit: the kind, damage and speed of the bullets it fires. Built from a row of
 * Actor.getPartData, whose speed is in pixels, and held in hundredths like the other speeds.
 */
public final class Part {

    public byte kind;

    public byte damage;

    public short speed;

    public Part(byte kind, byte damage, byte speed) {
        this.kind = kind;
        this.damage = damage;
        this.speed = (short) (speed * 100);
    }
}
