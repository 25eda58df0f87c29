/*
 * Declares an empty package-private class with no fields or methods.
 */
package ish.export;

class ExportableKey$1 {
}
