// Stand-in for the Paper API: a snapshot of a block.
package org.bukkit.block;

public class BlockState {
}
