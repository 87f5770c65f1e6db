/*
 * An exception with a message for refused data, and an IllegalStateException that carries no
 * message.
 */
package errors

class InvalidDataException(message: String) : Exception(message)

class UnmatchedStateException : IllegalStateException()
