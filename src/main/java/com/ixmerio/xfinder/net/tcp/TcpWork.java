/*
 * Declares no members; it exists only as the type TcpWork.
 */
package com.ixmerio.xfinder.net.tcp;

public class TcpWork {
}
