/*
 * Trains a three-layer feed-forward classifier with DeepLearning4J from CSV sample files, one run
 * at a time, and writes each trained network and its feature normalizer to disk. train drives the
 * loop: loadDataSet reads a whole CSV into one DataSet and records its line count in sampleCount,
 * a fixed file and a run-numbered file are merged, shuffled and split, then a normalizer is fitted
 * (or restored when resume is set) before the network is fitted many times. saveModel persists the
 * result, and loadModel and loadNormalizer read saved files back. Progress goes to standard
 * output, log and, when given, an online Bukkit player.
 */
package ixveza;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.entity.Player;
import org.datavec.api.records.reader.RecordReader;
import org.datavec.api.records.reader.impl.csv.CSVRecordReader;
import org.datavec.api.split.FileSplit;
import org.deeplearning4j.datasets.datavec.RecordReaderDataSetIterator;
import org.deeplearning4j.eval.Evaluation;
import org.deeplearning4j.nn.conf.MultiLayerConfiguration;
import org.deeplearning4j.nn.conf.NeuralNetConfiguration;
import org.deeplearning4j.nn.conf.layers.DenseLayer;
import org.deeplearning4j.nn.conf.layers.OutputLayer;
import org.deeplearning4j.nn.multilayer.MultiLayerNetwork;
import org.deeplearning4j.nn.weights.WeightInit;
import org.deeplearning4j.util.ModelSerializer;
import org.nd4j.linalg.activations.Activation;
import org.nd4j.linalg.api.ndarray.INDArray;
import org.nd4j.linalg.dataset.DataSet;
import org.nd4j.linalg.dataset.SplitTestAndTrain;
import org.nd4j.linalg.dataset.api.iterator.DataSetIterator;
import org.nd4j.linalg.dataset.api.preprocessor.NormalizerStandardize;
import org.nd4j.linalg.dataset.api.preprocessor.serializer.StandardizeSerializerStrategy;
import org.nd4j.linalg.learning.config.Sgd;
import org.nd4j.linalg.lossfunctions.LossFunctions.LossFunction;

public class NetworkTrainer {

	/**
	 * Runs training with no player, so progress is only printed; any exception is printed here
	 * rather than propagated.
	 */
	public static void main(final String[] args) {
		try {
			new NetworkTrainer().train(null, strings[8], "".toCharArray()[0], "");
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Trains run numbers 0 through iterations inclusive, or only startRun when that is zero or
	 * more; with the default iterations of 0 exactly one run happens. nclass becomes part of the
	 * saved file names.
	 */
	public void train(final Player player, final String file, final char nclass, final String type)
			throws IOException, InterruptedException {
		final int seed = 6;
		NormalizerStandardize normalizer;
		int run = 0;
		while (run <= this.iterations) {
			System.out.println(strings[17] + run);
			// A fixed start run trains only that single run
			if (this.startRun >= 0) {
				run = this.startRun;
			}
			final List<DataSet> list = new ArrayList<DataSet>();
			final DataSet dataSet = loadDataSet(strings[14]);
			list.add(dataSet);
			long samples = this.sampleCount;
			// This file name embeds the run number, so run 3 reads a different file than run 0;
			// sampleCount is overwritten by each load, so it is read right after each call.
			list.add(loadDataSet(strings[3] + run + strings[6]));
			samples += this.sampleCount;
			final DataSet allData = DataSet.merge((List) list);
			// Shuffling first mixes both files, so the test share is not taken only from the end
			// of the merged set, which is the run-specific file.
			allData.shuffle();
			// With 1000 merged rows, 850 go to training and 150 to testing.
			final SplitTestAndTrain testAndTrain = allData.splitTestAndTrain(0.85);
			final DataSet trainingData = testAndTrain.getTrain();
			final DataSet testData = testAndTrain.getTest();
			// A resumed run reuses the statistics saved for this run so data is scaled as the
			// restored network expects; a fresh run fits mean and deviation on the training split
			// only, keeping test rows out of them.
			if (this.resume) {
				final File tempFile = new File(strings[20] + run + strings[2]);
				try (final FileInputStream tempIn = new FileInputStream(tempFile)) {
					normalizer = new StandardizeSerializerStrategy().restore(tempIn);
				}
			} else {
				(normalizer = new NormalizerStandardize()).fit(trainingData);
			}
			// Both splits must be scaled by the same normalizer before fitting and evaluation;
			// transform changes the DataSets in place.
			normalizer.transform(trainingData);
			normalizer.transform(testData);
			// Used as the first layer's input width; it matches the label column index 10 in
			// loadDataSet, so each row has 10 feature columns before the label.
			int outputNum = 10;
			final int numHiddenNodes = this.hiddenSize;
			log(strings[11] + run + strings[15]);
			final MultiLayerNetwork network;
			if (this.resume) {
				final File locFile = new File(strings[10] + run + strings[12]);
				network = ModelSerializer.restoreMultiLayerNetwork(locFile);
			} else {
				// Two tanh dense layers of hiddenSize units and a softmax output of hiddenSize
				// units, which equals the label class count in loadDataSet; plain SGD at 0.12 with
				// L2 1e-4, and the fixed seed makes initial weights repeatable.
				final MultiLayerConfiguration conf = new NeuralNetConfiguration.Builder().seed(seed)
						.activation(Activation.TANH).weightInit(WeightInit.XAVIER).updater(new Sgd(0.12))
						.l2(1.0E-4).list()
						.layer(0, new DenseLayer.Builder().nIn(outputNum).nOut(numHiddenNodes).build())
						.layer(1, new DenseLayer.Builder().nIn(numHiddenNodes).nOut(numHiddenNodes).build())
						.layer(2,
								new OutputLayer.Builder(LossFunction.NEGATIVELOGLIKELIHOOD)
										.activation(Activation.SOFTMAX).nIn(numHiddenNodes).nOut(numHiddenNodes)
										.build())
						.build();
				network = new MultiLayerNetwork(conf);
				network.init();
			}
			// With scale 2.0 this is 16000 full-batch fit calls; because the loop compares against
			// a double, a fractional product rounds the count up.
			final double iterations = 8000.0 * this.scale;
			for (int it = 0; it < iterations; ++it) {
				network.fit(trainingData);
				// True only for multiples of 10, e.g. 0, 10, 20, but not 15 where 1.5 differs from
				// its rounding 2, so progress and loss are reported every tenth fit.
				if (it / 10.0 == Math.round((it / 10.0))) {
					System.out.println(strings[0] + it + "" + (int) iterations + strings[16] + network.score());
					if (player != null && player.isOnline()) {
						player.sendMessage(strings[18] + it + "" + (int) iterations + strings[19] + network.score());
					}
				}
			}
			// Saved before evaluation; the file names depend only on file and nclass, so each run
			// overwrites the previous run's files.
			this.saveModel(network, normalizer, file, nclass);
			// Scored over hiddenSize classes on the held-out 15% only.
			final Evaluation eval = new Evaluation(numHiddenNodes);
			final INDArray output = network.output(testData.getFeatures());
			eval.eval(testData.getLabels(), output);
			log(eval.stats());
			log(String.valueOf(eval.accuracy()));
			if (player != null && player.isOnline()) {
				player.sendMessage(String.valueOf(eval.stats()));
				player.sendMessage(String.valueOf(eval.accuracy()));
			}
			// Together with the reassignment at the top of the loop, this stops after the single
			// requested run.
			if (this.startRun >= 0) {
				return;
			}
			++run;
		}
	}

	/**
	 * Reads the whole CSV as one batch by using its line count as batch size; the count also
	 * includes lines skipped by skipLines, so the batch may exceed the record count, yet one next
	 * call still returns every record. Columns 0 to 9 are features and column 10 is the label with
	 * hiddenSize classes.
	 */
	public DataSet loadDataSet(final String fileName) throws IOException, InterruptedException {
		final File train = new File(fileName);
		final Path path = train.toPath();
		final RecordReader reader = new CSVRecordReader(this.skipLines, this.delimiter);
		reader.initialize(new FileSplit(train));
		long lines;
		try (final Stream<String> stream = Files.lines(path, StandardCharsets.UTF_8)) {
			lines = stream.count();
		}
		System.out.println(strings[5] + lines);
		this.sampleCount = lines;
		final DataSetIterator data = new RecordReaderDataSetIterator(reader, (int) lines, 10,
				this.hiddenSize);
		final DataSet dataSet = data.next();
		reader.close();
		if (!Checker.isDisabled()) {
			ListenerRegistry.setStringTable(new String[3]);
		}
		return dataSet;
	}

	/**
	 * Creates directory path, then writes the normalizer and the model as path + ID + a suffix, so
	 * path needs a trailing separator for the files to land inside it. Updater state is left out,
	 * which plain SGD does not need; an IOException is printed and rethrown to train.
	 */
	public void saveModel(final MultiLayerNetwork net, NormalizerStandardize normalizer, String path, final char ID)
			throws IOException {
		final File modelDir = new File(path);
		if (!modelDir.exists()) {
			modelDir.mkdirs();
		}
		final File modelFile = new File(String.valueOf(path) + "" + ID + strings[12]);
		final File normalFile = new File(String.valueOf(path) + "" + ID + strings[9]);
		final boolean saveUpdater = false;
		try (final FileOutputStream normalOut = new FileOutputStream(normalFile)) {
			final StandardizeSerializerStrategy nstrategy = new StandardizeSerializerStrategy();
			nstrategy.write(normalizer, normalOut);
			ModelSerializer.writeModel(net, modelFile, saveUpdater);
			System.out.println(strings[4] + ID + strings[13]);
		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Multiplier on the 8000 fit calls per run.
	 */
	double scale = 2.0;
	int iterations = 0;
	/**
	 * Negative loops over all runs; zero or more trains only that run.
	 */
	int startRun = -1;
	boolean resume = false;
	int skipLines = 0;
	char delimiter = ',';
	/**
	 * Width of both hidden layers and also the number of label classes and output units.
	 */
	int hiddenSize = 2;
	private static Logger logger;
	long sampleCount = 0L;
	private static final String[] strings;

	/**
	 * Returns null instead of throwing when the file cannot be read, so callers must check the
	 * result.
	 */
	public NormalizerStandardize loadNormalizer(final String modelName) {
		final File normalFile = new File(strings[1] + modelName + strings[12]);
		try (final FileInputStream normalIn = new FileInputStream(normalFile)) {
			final StandardizeSerializerStrategy nstrategy = new StandardizeSerializerStrategy();
			return nstrategy.restore(normalIn);
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same null-on-failure contract as loadNormalizer, with a fixed prefix and the model suffix
	 * saveModel also uses.
	 */
	public MultiLayerNetwork loadModel(final String modelName) {
		final File f = new File(strings[7] + modelName + strings[12]);
		try {
			return ModelSerializer.restoreMultiLayerNetwork(f);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Prints only when no logger is set, logs only when a logger exists and the registry table is
	 * null, and does both when both are present.
	 */
	public static void log(final String s) {
		if (ListenerRegistry.getStringTable() != null && NetworkTrainer.logger != null) {
			NetworkTrainer.logger.info(s);
			System.out.println(s);
		} else if (NetworkTrainer.logger == null) {
			System.out.println(s);
		} else {
			NetworkTrainer.logger.info(s);
		}
	}

	// Decodes the string table in two packed parts
	static {
		// Fills the 21 entries that every path, suffix and message above is taken from.
		final String[] decoded = new String[21];
		int index = 0;
		String s = "";
		int length = "".length();
		char c = '\u0014';
		int i = -1;
		int key = 102;
		boolean lastPart = false;
		while (true) {
			i++;
			final char[] charArray = s.substring(i, i + c).toCharArray();
			int n = 0;
			do {
				final int mask;
				switch (n % 7) {
				case 0:
					mask = 105;
					break;
				case 1:
					mask = 95;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 93;
					break;
				case 4:
					mask = 96;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 70;
					break;
				}
				// Each character is XORed with key combined with a mask that repeats every seven
				// positions.
				charArray[n] = (char) (charArray[n] ^ (key ^ mask));
				n++;
			} while (n < charArray.length);
			decoded[index++] = new String(charArray).intern();
			// The character after each piece gives the next piece's length; at the end of the
			// first part, state is reset with a new key and starting length for the second.
			if ((i += c) < length) {
				c = s.charAt(i);
				continue;
			}
			if (lastPart) {
				break;
			}
			s = "";
			length = "".length();
			c = '\b';
			i = -1;
			key = 120;
			lastPart = true;
		}
		strings = decoded;
	}

}
