package exception

/** Thrown when a response carries a nonzero code; the message is what the user is told. */
class ResponseException(message: String?) : Exception(message)
