// Stand-in for the Bukkit API's HandlerList. Each event class holds one; the stand-in server
// dispatches by the handler methods' parameter types instead.
package org.bukkit.event;

public class HandlerList {
}
