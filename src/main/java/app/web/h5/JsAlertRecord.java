/*
 * Holds two independent count and timestamp pairs for one origin, selected by confirmType: false
 * picks count and time, true picks countSecondary and timeSecondary. JsAlertLimiter reads and
 * writes both pairs through these accessors, so alert and confirm limits never affect each other.
 */
package app.web.h5;

public class JsAlertRecord {
    public int count;
    public long time;
    public int countSecondary;
    public long timeSecondary;

    public int getCount(boolean confirmType) {
        return confirmType ? countSecondary : count;
    }

    public long getTime(boolean confirmType) {
        return confirmType ? timeSecondary : time;
    }

    public void setCount(boolean confirmType, int count) {
        if (confirmType) {
            countSecondary = count;
        } else {
            this.count = count;
        }
    }

    public void setTime(boolean confirmType, long time) {
        if (confirmType) {
            this.timeSecondary = time;
        } else {
            this.time = time;
        }
    }

    @Override
    public String toString() {
        return "JsAlertRecord{" + count + ':' + time + ", "
                + countSecondary + ':' + timeSecondary + '}';
    }

}
