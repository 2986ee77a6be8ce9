/*
 * Declares an empty marker interface with no members or behavior.
 */
package app.password.contract

interface PasswordMarker
