package com.ixtario.task.core;

import android.support.v4.content.FileProvider;

/**
 * Gives the package installer the APKs the SDK downloads (authority
 * XPandTaskAgent.getFileProviderAuth(), paths res/xml/xpand_task_file_paths), under a name of its
 * own so that it does not clash with the host's FileProvider.
 */
public class XpandTaskFileProvider extends FileProvider {
}
