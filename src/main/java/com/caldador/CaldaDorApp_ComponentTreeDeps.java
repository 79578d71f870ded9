package com.caldador;

/**
 * Hilt aggregation marker for the application component tree; deliberately empty, carries no
 * runtime code.
 */
public final class CaldaDorApp_ComponentTreeDeps {
}
