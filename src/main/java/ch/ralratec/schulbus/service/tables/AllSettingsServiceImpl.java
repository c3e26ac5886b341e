/*
 * Declares an empty class with no fields or methods.
 */
package ch.ralratec.schulbus.service.tables;

public class AllSettingsServiceImpl {
}
