package com.ibm.speech.vxml;

/**
 * Abstract parser factory base holding a reference to its owning Option.
 */
abstract class OptionFactory implements Parser.Factory
{
  private final Option owner;
  public OptionFactory(Option owner) {this.owner = owner;}
}
