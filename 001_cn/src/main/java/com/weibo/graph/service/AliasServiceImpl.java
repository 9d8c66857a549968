/*
 * Each alias operation throws UnsupportedOperationException straight away, so every call fails and
 * nothing is changed.
 */
package com.weibo.graph.service;

@Deprecated
public class AliasServiceImpl implements AliasService {
  /** {@inheritDoc} */
  @Override
  public void addAlias() { throw new UnsupportedOperationException("addAlias has been @Deprecated"); }

  /** {@inheritDoc} */
  @Override
  public void removeAlias() { throw new UnsupportedOperationException("removeAlias has been @Deprecated"); }

  /** {@inheritDoc} */
  @Override
  public void replaceAlias() { throw new UnsupportedOperationException("replaceAlias has been @Deprecated"); }

}
