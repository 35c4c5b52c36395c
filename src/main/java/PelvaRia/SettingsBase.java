package PelvaRia;

/**
 * Base of settings objects; nothing reads members of its own.
 */
public class SettingsBase {
}
