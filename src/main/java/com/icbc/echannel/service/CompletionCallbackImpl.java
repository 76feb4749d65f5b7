/*
 * Completion callback given to the push check's TransactionTask; finishing the request triggers no
 * further work.
 */
package com.icbc.echannel.service;

final class CompletionCallbackImpl
    implements
      SimpleCallback {

  final PushCheckTask owner;

  CompletionCallbackImpl(PushCheckTask pushchecktask) {
    owner = pushchecktask;
  }

  @Override
  public final void onDone() {
  }

}
