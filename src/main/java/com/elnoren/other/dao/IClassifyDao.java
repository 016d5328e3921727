/*
 * Defines storage for shelf categories keyed by uuid, whose names the schema keeps unique.
 */
package com.elnoren.other.dao;

import com.elnoren.other.document.Classify;

import java.util.List;

/**
 * The shelf categories.
 */
public interface IClassifyDao {

	/** @return the classify of that uuid, or null */
	Classify get(String uuid);

	List<Classify> getCatalogs();

	/** Adds a classify of that name, giving it a new uuid; false when the name exists already. */
	boolean insertIfNotExist(Classify classify);

	boolean update(String uuid, String name);

	boolean delete(String uuid);
}
