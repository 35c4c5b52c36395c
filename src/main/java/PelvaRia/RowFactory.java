package PelvaRia;

public class RowFactory {
    public static ConnectionProperties2 newRow() {
        return new ConnectionProperties2();
    }
}
