/*
 * Passes the first command-line argument to Server.getGraphics and prints the returned value.
 */
package com.h2o;

public class Main {

	public Main() {
		// empty
	}
	
	public static void main(String args[]) {

		Server server = new Server();
		System.out.println(server.getGraphics(args[0]));
	}
}
