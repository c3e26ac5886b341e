/*
 * Declares a class that has no fields, constructors or methods.
 */
package ch.ralratec.schulbus.service.tables;

public class UpdatesServiceImpl {
}
