package eu.fenrozo.netguard;

/**
 * The app whose traffic is captured.
 */
public class Rule {
    public String packageName;
}
