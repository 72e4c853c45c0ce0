/*
 * Renders a message as indented text by reflection: printMessage pairs each public no-argument
 * getter with a setter or has-method to decide which fields are present, and passes each present
 * value to printField. printField formats strings, byte values, nested messages, lists, maps and
 * plain values; nested messages recurse into printMessage with the indent raised by two. Unknown
 * fields are printed last, named by field number. Indentation is copied from a shared 80-space
 * array.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class TextFormat {
    /**
     * Shared pool of spaces; appendIndent copies slices of it rather than building spaces per
     * line.
     */
    public static final char[] INDENT_SPACES = new char[80];

    static {
        Arrays.fill(INDENT_SPACES, ' ');
    }

    public static void printField(StringBuilder buffer, int indent, String name, Object value) {
        // A list repeats the same field name once per element, so a repeated field prints as
        // sibling lines.
        if (value instanceof List) {
            for (Object sub : (List) value) {
                printField(buffer, indent, name, sub);
            }
        } else if (value instanceof Map) {
            // Each map entry is printed as its own block under the map's field name; the Map.Entry
            // branch below writes its key and value.
            for (Object obj : ((Map) value).entrySet()) {
                Map.Entry<Object, Object> e = (Map.Entry<Object, Object>) obj;
                printField(buffer, indent, name, e);
            }
        } else {
            // Every field starts on a new line, which is why a closing brace is written after its
            // own newline and indent.
            buffer.append('\n');
            appendIndent(buffer, indent);
            // Converts camel case to snake case, e.g. "FooBar" becomes "foo_bar": the first
            // character is lowercased without an underscore. An empty name is skipped so charAt(0)
            // is never called on it.
            if (!name.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append(Character.toLowerCase(name.charAt(0)));
                for (int i = 1; i < name.length(); i++) {
                    char c = name.charAt(i);
                    if (Character.isUpperCase(c)) {
                        sb.append("_");
                    }
                    sb.append(Character.toLowerCase(c));
                }
                name = sb.toString();
            }
            buffer.append(name);
            if (value instanceof String) {
                buffer.append(": \"");
                String sValue = (String) value;
                boolean hasBackslash = false;
                boolean hasSingleQuote = false;
                boolean hasDoubleQuote = false;
                // Non-printable content is written as escaped UTF-8 bytes instead of quote-escaped text
                boolean escapedAsBytes = false;
                // Any character outside printable ASCII ' ' to '~' switches the whole string to
                // escaped UTF-8 bytes and ends the scan; otherwise the scan only records which
                // characters need a backslash.
                for (int i = 0; i < sValue.length(); i++) {
                    char ch = sValue.charAt(i);
                    if (ch < ' ' || ch > '~') {
                        byte[] utf8Bytes = sValue.getBytes(StandardCharsets.UTF_8);
                        sValue = ByteEscaper.escapeBytes(utf8Bytes);
                        escapedAsBytes = true;
                        break;
                    }
                    if (ch == '"') {
                        hasDoubleQuote = true;
                    } else if (ch == '\'') {
                        hasSingleQuote = true;
                    } else if (ch == '\\') {
                        hasBackslash = true;
                    }
                }
                if (!escapedAsBytes) {
                    // Backslashes are doubled before quotes are escaped, or the backslashes added
                    // for quotes would be doubled too: a"b must become a\"b, not a\\"b.
                    if (hasBackslash) sValue = sValue.replace("\\", "\\\\");
                    if (hasSingleQuote) sValue = sValue.replace("'", "\\'");
                    if (hasDoubleQuote) sValue = sValue.replace("\"", "\\\"");
                }
                buffer.append(sValue);
                buffer.append('"');
            } else if (value instanceof FieldInfo) {
                buffer.append(": \"");
                FieldInfo bytes = (FieldInfo) value;
                int size = bytes.size();
                byte[] bytesArr;
                // A zero-size value uses the shared empty array instead of allocating.
                if (size == 0) {
                    bytesArr = ProtoConstants.EMPTY_BYTE_ARRAY;
                } else {
                    bytesArr = new byte[size];
                    bytes.copyTo(size, bytesArr);
                }
                buffer.append(ByteEscaper.escapeBytes(bytesArr));
                buffer.append('"');
            } else if (value instanceof GeneratedMessage) {
                buffer.append(" {");
                printMessage((GeneratedMessage) value, buffer, indent + 2);
                buffer.append("\n");
                appendIndent(buffer, indent);
                buffer.append("}");
            } else if (value instanceof Map.Entry) {
                buffer.append(" {");
                Map.Entry si = (Map.Entry) value;
                // Key and value print as fields named "key" and "value", two spaces deeper than
                // the entry.
                printField(buffer, indent + 2, "key", si.getKey());
                printField(buffer, indent + 2, "value", si.getValue());
                buffer.append("\n");
                appendIndent(buffer, indent);
                buffer.append("}");
            } else {
                // Remaining values rely on their string form, e.g. an Integer 5 named "count"
                // prints as count: 5.
                buffer.append(": ");
                buffer.append(value);
            }
        }
    }

    public static void appendIndent(StringBuilder buffer, int indent) {
        // Copies at most 80 spaces per pass, e.g. an indent of 170 appends 80, 80, then 10.
        while (indent > 0) {
            int n = Math.min(80, indent);
            buffer.append(INDENT_SPACES, 0, n);
            indent -= n;
        }
    }

    public static void printMessage(GeneratedMessage message, StringBuilder buffer, int indent) {
        // Setter names are kept only for lookup; has-methods and getters must also be public with
        // no parameters. Getters go into a TreeMap so fields print in alphabetical getter order.
        Set<String> setters = new HashSet<>();
        Map<String, Method> hasMethods = new HashMap<>();
        Map<String, Method> getters = new TreeMap<>();
        Method[] methods = message.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
                if (method.getName().startsWith("set")) {
                    setters.add(method.getName());
                } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
                    if (method.getName().startsWith("has")) {
                        hasMethods.put(method.getName(), method);
                    } else if (method.getName().startsWith("get")) {
                        getters.put(method.getName(), method);
                    }
                }
            }
        }
        for (Map.Entry<String, Method> entry : getters.entrySet()) {
            String suffix = entry.getKey().substring(3);
            // A getter such as getTagsList returning List prints as "tags" with no setter check;
            // OrBuilderList views and a bare getList are excluded.
            if (suffix.endsWith("List") && !suffix.endsWith("OrBuilderList") && !suffix.equals("List")) {
                Method getter = entry.getValue();
                if (getter != null && getter.getReturnType().equals(List.class)) {
                    printField(buffer, indent, suffix.substring(0, suffix.length() - 4), GeneratedMessage.invokeMethod(getter, message));
                    continue;
                }
            }
            if (suffix.endsWith("Map") && !suffix.equals("Map")) {
                Method getter = entry.getValue();
                // Map getters must also be public, undeprecated and declared to return Map;
                // getLabelsMap prints as "labels".
                if (getter != null && getter.getReturnType().equals(Map.class) && !getter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(getter.getModifiers())) {
                    printField(buffer, indent, suffix.substring(0, suffix.length() - 3), GeneratedMessage.invokeMethod(getter, message));
                    continue;
                }
            }
            // Any other getter counts as a field only if a setter with the same suffix exists.
            if (!setters.contains("set" + suffix)) {
                continue;
            }
            if (suffix.endsWith("Bytes")) {
                // getNameBytes is skipped when getName exists, so a string field is not printed
                // twice.
                if (getters.containsKey("get" + suffix.substring(0, suffix.length() - 5))) {
                    continue;
                }
            }
            Method hasMethod;
            Method getMethod = entry.getValue();
            hasMethod = hasMethods.get("has" + suffix);
            if (getMethod != null) {
                Object value = GeneratedMessage.invokeMethod(getMethod, message);
                boolean result;
                // Without a has-method, a value is present when it differs from its default:
                // false, 0, 0L, zero raw float or double bits (so -0.0 counts as set), "",
                // FieldInfo.EMPTY, the message that dynamicMethod(6) returns, or an enum with
                // ordinal 0. Any other type counts as present.
                if (hasMethod == null) {
                    if (value instanceof Boolean) {
                        result = (Boolean) value;
                    } else if (value instanceof Integer) {
                        result = (Integer) value != 0;
                    } else if (value instanceof Long) {
                        result = (Long) value != 0L;
                    } else if (value instanceof Float) {
                        result = Float.floatToRawIntBits((Float) value) != 0;
                    } else if (value instanceof Double) {
                        result = Double.doubleToRawLongBits((Double) value) != 0L;
                    } else if (value instanceof String) {
                        result = !value.equals("");
                    } else if (value instanceof FieldInfo) {
                        result = !value.equals(FieldInfo.EMPTY);
                    } else if (value instanceof MessageLite) {
                        result = value != (GeneratedMessage) ((GeneratedMessage) (MessageLite) value).dynamicMethod(6);
                    } else {
                        result = !(((value instanceof Enum) && ((Enum) value).ordinal() == 0));
                    }
                } else {
                    result = (Boolean) GeneratedMessage.invokeMethod(hasMethod, message);
                }
                if (result) {
                    printField(buffer, indent, suffix, value);
                }
            }
        }
        UnknownFieldSet unknownFields = message.unknownFields;
        if (unknownFields != null) {
            // Shifting right by three drops the low wire-type bits of the tag, leaving the field
            // number, e.g. tag 26 prints as field 3.
            for (int i = 0; i < unknownFields.count; i++) {
                int tag = unknownFields.tags[i];
                printField(buffer, indent, String.valueOf(tag >>> 3), unknownFields.fieldValues[i]);
            }
        }
    }
}
