package com.fennolio.sharelib

/**
 * Posted after the share link has been copied to the clipboard.
 */
class CopySuccessEvent
