/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalralio.manager.connection.objects;

class FBJEditTablePanelClosure
{
}
