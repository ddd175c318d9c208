package app.media;

/** A voice preset: pitch, speed and amplification for Sonic, and the effects in AudioProcessor.setEffects' order. */
final class Preset {
    String name;
    int index;
    float pitch;
    float speed;
    float tempo;
    float amplification;
    boolean effect1, effect2, effect3, effect4, effect5, effect6;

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
        effect1 = on;
    }

    boolean isReverb() {
        return effect1;
    }

    void setEcho(boolean on) {
        effect2 = on;
    }

    boolean isEcho() {
        return effect2;
    }

    void setRobot(boolean on) {
        effect3 = on;
    }

    boolean isRobot() {
        return effect3;
    }

    void setReversed(boolean on) {
        effect4 = on;
    }

    boolean isReversed() {
        return effect4;
    }

    boolean isDeep() {
        return effect5;
    }

    void setDarkSide(boolean on) {
        effect6 = on;
    }

    boolean isDarkSide() {
        return effect6;
    }
}
