/*
 * Mutable value holder for one snowflake's position, size, speed, amplitude and seed. equals uses
 * Float.compare and hashCode uses Float.floatToIntBits, so both treat NaN as equal to itself and
 * 0.0 as unlike -0.0, which keeps the two consistent; changing a field changes the hash.
 */
package com.torbetec.vpn;

public final class Snowflake {
    public float amplitude;
    public float seed;
    public float size;
    public float speed;
    public float x;
    public float y;

    @Override
    public final int hashCode() {
        // Folds x, y, size, speed, amplitude and seed in that order, multiplying the running total
        // by 31 before adding each next field.
        return Float.floatToIntBits(this.seed) + ((Float.floatToIntBits(this.amplitude) + ((Float.floatToIntBits(this.speed) + ((Float.floatToIntBits(this.size) + ((Float.floatToIntBits(this.y) + (Float.floatToIntBits(this.x) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Snowflake)) {
            return false;
        }
        Snowflake snowflake = (Snowflake) obj;
        return Float.compare(this.x, snowflake.x) == 0 && Float.compare(this.y, snowflake.y) == 0 && Float.compare(this.size, snowflake.size) == 0 && Float.compare(this.speed, snowflake.speed) == 0 && Float.compare(this.amplitude, snowflake.amplitude) == 0 && Float.compare(this.seed, snowflake.seed) == 0;
    }

    @Override
    public final String toString() {
        return "Snowflake(x=" + this.x + ", y=" + this.y + ", size=" + this.size + ", speed=" + this.speed + ", amplitude=" + this.amplitude + ", seed=" + this.seed + ")";
    }
}
