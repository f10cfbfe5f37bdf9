/*
 * A token identified by an integer code and carrying a label. Two tokens are equal when their
 * codes match, and the hash is the code itself.
 */
package h.a.s.q.u.token;

public class CodedToken implements Token {
    public final int code;
    public final String label;

    public CodedToken(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // The exact class test makes subclass instances unequal to this class, and the label plays
        // no part in equality.
        if (obj != null && CodedToken.class == obj.getClass()) {
            CodedToken target = (CodedToken) obj;
            return code == target.getCode();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
