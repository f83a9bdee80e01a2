// Stand-in for Printooth's PairedPrinter: the chosen printer's name and address.
package com.mazenrashed.printooth.data;

public class PairedPrinter {
    private final String name;
    private final String address;

    public PairedPrinter(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
