{
"pikachu":["santaluneforest"],
"bulbasaur":["lumiosecity"],
"charmander":["lumiosecity"],
"eevee":["lumiosecity"],
"tauros":["route12"],
"lapras":["route12"]
}
