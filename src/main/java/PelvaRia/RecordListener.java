package PelvaRia;

public interface RecordListener {
    void onRecord(ConnectionProperties2 record) throws ConnectorException;
}
