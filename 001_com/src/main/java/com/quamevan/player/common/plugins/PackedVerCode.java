/*
 * Holds one package-private integer constant, CODE, for this package.
 */
package com.quamevan.player.common.plugins;

interface PackedVerCode {
        int CODE = 162;
    }
