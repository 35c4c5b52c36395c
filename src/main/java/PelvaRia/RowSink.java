package PelvaRia;

/**
 * Receives rows one at a time.
 */
interface RowSink extends StatementFactory {
}
