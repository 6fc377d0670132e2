/*
 * Plain mutable holder that keeps each constructor argument in a public field of the same name.
 */
package rentebex.model;

public class Option {
    public int type;
    public int state;
    public String label;
    /** 标识 */
    public String name;
    /** 权重 */
    public float weight;
    public String desc;
    /** 额外配置 */
    public String extra;

    /**
     * Takes name first, unlike the order of the fields.
     */
    public Option(String name, int type, String label, String desc, float weight, int state, String extra) {
        this.type = type;
        this.state = state;
        this.label = label;
        this.name = name;
        this.weight = weight;
        this.desc = desc;
        this.extra = extra;
    }
}
