/*
 * Holds one voice preset: its name, the pitch, speed, tempo and amplification numbers, and six
 * effect switches, read and set through plain accessors.
 */
package app.media;

/** A voice preset: pitch, speed and amplification for Sonic, and the effects in AudioProcessor.setEffects' order. */
final class Preset {
    String name;
    /**
     * Not set by the constructor, so it stays 0 until assigned.
     */
    int index;
    float pitch;
    float speed;
    float tempo;
    float amplification;
    boolean reverb, echo, robot, reversed, deep, darkSide;

    /**
     * The six effect flags are not taken here; they start false and are turned on afterwards.
     */
    Preset(String name, float pitch, float speed, float tempo, float amplification) {
        this.name = name;
        this.pitch = pitch;
        this.speed = speed;
        this.tempo = tempo;
        this.amplification = amplification;
    }

    String getName() {
        return name;
    }

    /**
     * Getters return the stored values unchanged; no range is checked when values are set.
     */
    float getPitch() {
        return pitch;
    }

    float getSpeed() {
        return speed;
    }

    float getAmplification() {
        return amplification;
    }

    void setReverb(boolean on) {
        reverb = on;
    }

    boolean isReverb() {
        return reverb;
    }

    void setEcho(boolean on) {
        echo = on;
    }

    boolean isEcho() {
        return echo;
    }

    void setRobot(boolean on) {
        robot = on;
    }

    boolean isRobot() {
        return robot;
    }

    void setReversed(boolean on) {
        reversed = on;
    }

    boolean isReversed() {
        return reversed;
    }

    boolean isDeep() {
        return deep;
    }

    void setDarkSide(boolean on) {
        darkSide = on;
    }

    boolean isDarkSide() {
        return darkSide;
    }
}
