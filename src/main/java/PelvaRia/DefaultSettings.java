/*
 * Concrete SettingsBase that adds nothing, so it behaves exactly like its base.
 */
package PelvaRia;

public class DefaultSettings extends SettingsBase {
}
