/*
 * Opens one folio through the injected FolioOpenController; the folio given to the constructor is
 * also set as the operation's owner once superclass post-construction has run.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.library.FolioOpenController;
import au.com.nordario.digital.virginaust.model.Folio;

import javax.inject.Inject;

public class ViewFolio extends Operation<Void> {

	@Inject
	FolioOpenController _folioOpenController;

	Folio _folio;

	protected ViewFolio(Folio folio) {
		super(false);

		_folio = folio;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();

		setOwner(_folio);
	}

	@Override
	protected void doWork() throws Throwable {
		_folioOpenController.openFolio(_folio);
	}

}
