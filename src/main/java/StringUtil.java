/*
 * Helpers for placeholder substitution, substring replacement and splitting strings.
 */
import java.util.Vector;

public class StringUtil {
    
    /**
     * Replaces %0s, %1s and so on with vars in order, then any %s left with "s". For example, "%0s
     * has %1s" with {"A","2"} gives "A has 2".
     */
    public static String format(String str, String[] vars) {
        int i;
        for(i = 0; i < vars.length; i++)
            str = replace(str, "%" + i + "s", vars[i]);
        return replace(str, "%s", "s");
    }
    public static String replace(String str, String tag, String rep) {
        if(rep == null) rep = "";
        int i = 0;
        while((i = str.indexOf(tag, i)) != -1) {
            str = str.substring(0, i) + rep +
                    str.substring(i + tag.length());
            // Skipping past the inserted text stops a replacement that contains the tag from being
            // replaced again.
            i += rep.length();
        }
        return str;
    }
    public static String[] toArray(Vector v) {
        String[] strings = new String[v.size()];
        v.copyInto(strings);
        return strings;
    }
    public static boolean toBoolean(String s) {
        return "true".equals(s) || "1".equals(s);
    }
    /**
     * Empty fields are kept: "a,,b" split on ',' gives three parts.
     */
    public static String[] split(String s, int sep) {
        Vector parts = new Vector();
        int lastPos = 0;
        
        int pos;
        while((pos = s.indexOf(sep, lastPos))!=-1) {
            parts.addElement(s.substring(lastPos, pos));
            lastPos = pos + 1;
        }
        parts.addElement(s.substring(lastPos));
        
        return toArray(parts);
    }
}
